package com.bi.mobile.plugins.phone;

/**
 * 拍照插件；ImageVideoPickerPlugins以其类名作日志标签
 */
public class MPhotoPlugin {
}
