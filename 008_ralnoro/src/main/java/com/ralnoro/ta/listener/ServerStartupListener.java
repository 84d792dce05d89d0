/*
 * When the servlet context starts, this listener autowires its ProjectService from the web
 * application context and then calls resetLockedProjects(null); shutdown does nothing.
 */
package com.ralnoro.ta.listener;

import com.ralnoro.ta.service.ProjectService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Listen for servlet context initialization and reset locked projects.
 */
public class ServerStartupListener
        implements ServletContextListener  {

    private ProjectService projectService;

    private static final Logger logger = Logger.getLogger(ServerStartupListener.class);

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        logger.log(Level.INFO, "In ServerStartupListener class.");
        // The @Autowired setter below is invoked only through this explicit autowiring of this
        // instance; getRequiredWebApplicationContext throws IllegalStateException if no root web
        // context exists.
        WebApplicationContextUtils.
                getRequiredWebApplicationContext(servletContextEvent.getServletContext())
                .getAutowireCapableBeanFactory()
                .autowireBean(this);

        // Must come after the autowiring above, otherwise projectService would still be null here.
        projectService.resetLockedProjects(null);
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        // nothing so far
    }

    @Autowired
    public void setProjectService(ProjectService projectService) {
        this.projectService = projectService;
    }
}
