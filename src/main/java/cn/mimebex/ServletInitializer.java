/*
 * Lets a servlet container start this application from a deployed WAR by registering
 * SpringbootHelperApplication as the Spring configuration source.
 */
package cn.mimebex;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;

public class ServletInitializer extends SpringBootServletInitializer {

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(SpringbootHelperApplication.class);
    }

}
