package com.bi.mobile.plugins.imageVideoPicker.videoPicker;

/**
 * 选择器的图片加载器；系统选择器自行加载缩略图
 */
public class GlideLoader {
}
