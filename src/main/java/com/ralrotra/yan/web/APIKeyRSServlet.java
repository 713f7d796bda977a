/*
 * Serves API key entries as JSON over HTTP, using the injected APIKeyManager for every operation.
 * GET lists all entries, or returns one when the path carries a key. PUT registers a new
 * application from a JSON body with appName and domain. DELETE removes the key named in the path.
 * GET and DELETE share one path parser that turns the path info into a key or null.
 */
package com.ralrotra.yan.web;

import com.ralrotra.yan.apikey.APIKeyManager;
import com.ralrotra.yan.apikey.ApiKeyEntry;
import com.ralrotra.yan.util.BeanConvertor;
import com.ralrotra.yan.util.HttpUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

@Singleton
public class APIKeyRSServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	@Inject
	private APIKeyManager apiKeyManager;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A path of "/" or no path lists every entry, while "/abc" fetches key "abc".
		String apiKey = getIdFromRequestPath(request.getPathInfo());
		if(apiKey==null) {
			List<ApiKeyEntry> apiKeys = apiKeyManager.list();
			response.setContentType("application/json");
			HttpUtil.writeResponse(response, BeanConvertor.toJSONArray(apiKeys));
		} else {
			ApiKeyEntry apiKeyEntry = apiKeyManager.getAppByKey(apiKey);
			response.setContentType("application/json");
			HttpUtil.writeResponse(response, BeanConvertor.toJSONObject(apiKeyEntry));
		}
	}

	@Override
	protected void doPut(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String jsonData = IOUtils.toString(request.getInputStream());
		JSONObject object = JSONObject.fromObject(jsonData);
		ApiKeyEntry entry = apiKeyManager.register(object.getString("appName"), object.getString("domain"));
		response.setContentType("application/json");
		HttpUtil.writeResponse(response,BeanConvertor.toJSONObject(entry));
	}
	
	@Override
	protected void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String apiKey = getIdFromRequestPath(request.getPathInfo());
		// Writes "true" only when the key was found and deleted. An empty path or an unknown key
		// writes "false".
		if(apiKey!=null) {
			ApiKeyEntry apiKeyEntry = apiKeyManager.getAppByKey(apiKey);
			if(apiKeyEntry!=null) {
				// Deletes by the key stored in the entry rather than by the raw path value.
				apiKeyManager.delete(apiKeyEntry.getApikey());
				response.setContentType("application/json");
				HttpUtil.writeResponse(response,String.valueOf(true));
				return;
			}
		}
		response.setContentType("application/json");
		HttpUtil.writeResponse(response,String.valueOf(false));
	}
	
	
	/**
	 * Strips one leading and one trailing slash and keeps inner ones. For example, "/abc/" gives
	 * "abc", "/a/b" gives "a/b", and "//" gives an empty string.
	 */
	private String getIdFromRequestPath(String pathInfo) {
		if(pathInfo==null||pathInfo.equals("/")) {
			return null;
		} else {
			String id = pathInfo.substring(1);
			if(id.endsWith("/")) {
				id = id.substring(0, id.length()-1);
			}
			return id;
		}
	}
}
