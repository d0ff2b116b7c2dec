/*
 * FreeMarker method that takes exactly one argument and returns its string form wrapped in a div
 * element; with any other argument count it returns null.
 */
package cn.mimebex.springboot;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class SysConver implements TemplateMethodModelEx {

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        if (arguments != null && 1 == arguments.size()) {
            String key = String.valueOf(arguments.get(0));
            return "<div>" + key + "</div>";
        }
        return null;
    }

}
