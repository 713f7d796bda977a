package com.ralrotra.yan.web.helper;

import com.ralrotra.yan.GlobalConfiguration;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

@Singleton
public class BaseUrlDetector implements Filter {
    private Logger logger = Logger.getLogger(BaseUrlDetector.class);

    /** The base URL of the request that this thread serves: a client's Host names only its own links. */
    private static final ThreadLocal<String> REQUEST_BASE = new ThreadLocal<String>();

    public static String getRequestBase() {
        return REQUEST_BASE.get();
    }

    public void init(FilterConfig fc) throws ServletException {
        // nothing to do
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (GlobalConfiguration.get("yan.base") == null) {
            String path = ((HttpServletRequest) request).getContextPath();
            String url = ((HttpServletRequest) request).getRequestURL().toString();
            // look for the context path only after the scheme and host part
            int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
            int index = url.indexOf(path, hostEnd) + path.length();
            String base = url.substring(0, index);
            logger.debug("Server URL of this request: " + base);
            REQUEST_BASE.set(base);
        }

        try {
            chain.doFilter(request, response);
        } finally {
            REQUEST_BASE.remove();
        }
    }

    public void destroy() {
        // nothing to do
    }
}
