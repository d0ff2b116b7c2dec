/*
 * Static helper that returns the given request's servlet context path.
 */
package cn.mimebex.springboot;

import javax.servlet.http.HttpServletRequest;

public class Util {

    public static String getContextPath(HttpServletRequest request) {
        return request.getContextPath();
    }
}
