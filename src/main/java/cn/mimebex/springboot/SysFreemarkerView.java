/*
 * Adds shared variables to every FreeMarker model before the base view adds its own helpers. "_"
 * comes from the request parameter or, if it is absent, the current time in milliseconds. UDID is
 * added only when present. app and res both hold the value of Util.getContextPath. module and
 * controller extend app with the first one or two servlet path segments.
 */
package cn.mimebex.springboot;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.view.freemarker.FreeMarkerView;

public class SysFreemarkerView extends FreeMarkerView {

    @Override
    protected void exposeHelpers(Map<String, Object> model, HttpServletRequest request) throws Exception {
        String app = Util.getContextPath(request);
        String f_ = request.getParameter("_");
        String UDID = request.getParameter("UDID");
        if(f_ == null) f_ = System.currentTimeMillis() + "";
        model.put("_",f_);
        if(UDID != null) model.put("UDID",UDID);
        model.put("app",app);
        model.put("res", app);

        String url = request.getServletPath();
        System.out.println(url);
        // A path such as "/user/list" splits into ["", "user", "list"], so module becomes app +
        // "/user" and controller becomes app + "/user/list"; empty or missing segments are
        // skipped.
        String[] arr = url.split("/");
        String module = app;
        if(arr.length > 1 && !arr[1].isEmpty()) module += "/" + arr[1];
        String controller = module;
        if(arr.length > 2 && !arr[2].isEmpty()) controller += "/" + arr[2];
        model.put("module", module);
        model.put("controller", controller);
        super.exposeHelpers(model, request);
    }
}
