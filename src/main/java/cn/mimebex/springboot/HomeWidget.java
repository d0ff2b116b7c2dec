/*
 * Provides FreeMarker template methods and helpers that render templates to strings. exec, called
 * from a template with exactly two arguments, renders home/panel/test.html with a one-entry data
 * map and otherwise returns null. getTemplate loads a named .html file from the classpath under
 * /templates/, while getString renders template text passed in directly. Both helpers build a
 * fresh Configuration on every call, and both return an empty string after printing the stack
 * trace when loading or rendering fails.
 */
package cn.mimebex.springboot;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeWidget implements TemplateMethodModelEx {

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        if (arguments != null && 2 == arguments.size()) {
            String menuId = String.valueOf(arguments.get(0));
            String type = String.valueOf(arguments.get(1));
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put("name","张三");
            // The output depends only on the fixed data map; the two argument values are read but
            // do not reach the template.
            return getTemplate("home/panel/test",dataMap);
        }
        return null;
    }

    private String rootPath = "/templates/";
    /**
     * The name is relative to rootPath and gets ".html" appended, so "home/panel/test" resolves to
     * the classpath resource /templates/home/panel/test.html.
     */
    public String getTemplate(String name, Map<String, Object> mp) {

        Configuration cfg = new Configuration();
        cfg.setObjectWrapper(new DefaultObjectWrapper());
        cfg.setClassForTemplateLoading(HomeWidget.class, rootPath);
        Template template = null;
        try {
            template = cfg.getTemplate(name +".html");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        StringWriter writer = new StringWriter();
        try {
            template.process(mp, writer);
        } catch (TemplateException | IOException e) {
            e.printStackTrace();
            return "";
        }
        return writer.toString();
    }

    /**
     * Registers the given text under the fixed name "myTemplate" in a new in-memory loader and
     * reads it as UTF-8; because each call gets its own loader, calls do not share templates.
     */
    public static String getString(String templateContent, Map<String, Object> dataMap) {
        Configuration cfg = new Configuration();

        StringTemplateLoader stringLoader = new StringTemplateLoader();
        stringLoader.putTemplate("myTemplate", templateContent);
        cfg.setTemplateLoader(stringLoader);

        try {
            Template template = cfg.getTemplate("myTemplate", "utf-8");

            // Render the template with dataMap into a string.
            StringWriter writer = new StringWriter();
            try {
                template.process(dataMap, writer);
                return writer.toString();
            } catch (TemplateException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
