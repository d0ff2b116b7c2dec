/*
 * Sets up FreeMarker page rendering at startup. Once the view resolver and FreeMarker
 * configuration are injected, the post-construct hook changes the resolver's view class and
 * registers two shared template variables. A view controller also maps /home/index straight to its
 * template, with no handler method in between.
 */
package cn.mimebex.springboot;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

@Configuration
public class FreemarkerConfig extends WebMvcConfigurerAdapter {
    @Autowired
    private FreeMarkerViewResolver freeMarkerViewResolver;
    @Autowired
    private freemarker.template.Configuration configuration;

    @PostConstruct
    public void setSharedVariable() {
        freeMarkerViewResolver.setViewClass(SysFreemarkerView.class);
        // Shared variables are visible to every template under these exact names, so renaming one
        // breaks any template that calls it.
        configuration.setSharedVariable("sysConver", new SysConver());
        configuration.setSharedVariable("homeWidget", new HomeWidget());
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        registry.addViewController("/home/index").setViewName("home/index");
    }
}
