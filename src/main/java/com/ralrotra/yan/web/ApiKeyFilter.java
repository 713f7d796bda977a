/*
 * Decides which application a request belongs to before it reaches the servlets, and stores that
 * application's ApiKeyEntry as a request attribute. When keys are enabled, it uses an explicit
 * apikey parameter, or otherwise looks up the domain taken from the Referer header. A request that
 * matches no entry stops here, and the chain does not continue. TicketServlet and
 * ValidationServlet read the stored attribute, so this filter must run before them.
 */
package com.ralrotra.yan.web;

import com.ralrotra.yan.apikey.APIKeyService;
import com.ralrotra.yan.apikey.ApiKeyEntry;
import com.ralrotra.yan.util.BeanConvertor;
import com.ralrotra.yan.util.HttpUtil;
import com.ralrotra.yan.util.Util;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Singleton
public class ApiKeyFilter implements Filter {

	@Inject
	protected APIKeyService apiKeyService;
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if(apiKeyService.isApiKeyEnabled()) {
			String apikey = request.getParameter(YanParameters.APIKEY);
			// With no apikey parameter, the caller is identified by the domain of its Referer.
			if(apikey==null) {
				String refer = ((HttpServletRequest)request).getHeader(YanParameters.REFERER);
				String host = Util.extractDomainFromUrl(refer);
				ApiKeyEntry apiKeyEntry = apiKeyService.getAppByDomain(host);
				// An unknown domain gets an HTTP 403 with no body, while an unknown key (below)
				// gets a serialized error body.
				if(apiKeyEntry==null) {
					((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN);
					return; 
				}
				request.setAttribute(YanParameters.APIKEY_KEY_NAME, apiKeyEntry);
				chain.doFilter(request, response);
			} else {
				// Passes the key along with whether the remote address is the local host.
				ApiKeyEntry apiKeyEntry = apiKeyService.getAppByApiKey(apikey,Util.isLocalhost(request.getRemoteAddr()));
				if(apiKeyEntry==null) {
					// The error is written in the format chosen by the alt parameter, and the
					// chain is not continued.
					HttpUtil.writeResponse(response,BeanConvertor.serialize(com.ralrotra.yan.model.Error.APIKEY_ERROR(),request.getParameter(YanParameters.ALT)));
					return;
				} else {
					request.setAttribute(YanParameters.APIKEY_KEY_NAME, apiKeyEntry);
					chain.doFilter(request, response);
				}
			}
		} else {
			// With the check off, a request passes as an application with no name and no API key.
			request.setAttribute(YanParameters.APIKEY_KEY_NAME, new ApiKeyEntry());
			chain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
