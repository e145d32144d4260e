/*
 * Renders template text with a jfinal Engine: each call builds a template from the given string
 * and renders it against the data map into a String. DEFAULT_TEMP lets callers share one engine.
 */
package com.bi.mobile.template;

import com.jfinal.template.Engine;

import java.util.Map;

/**
 * 模板渲染，#(key)取值（Enjoy模板引擎）
 */
public class ITemp {
    public static final ITemp DEFAULT_TEMP = new ITemp(new Engine("ITemp"));
    private final Engine engine;

    public ITemp(Engine engine) {
        this.engine = engine;
    }

    public String renderByString(String template, Map<String, Object> data) {
        return engine.getTemplateByString(template).renderToString(data);
    }
}
