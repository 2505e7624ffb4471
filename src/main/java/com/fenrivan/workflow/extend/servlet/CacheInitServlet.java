/*
 * Loads the data dictionary cache when the servlet initializes. It first hands the Spring web
 * application context to SourceTemplate, which other code uses to fetch beans such as
 * "branchService", and then calls initCache. A failure becomes a ServletException, so the servlet
 * does not start.
 */
package com.fenrivan.workflow.extend.servlet;

import app.base.SourceTemplate;
import app.oscache.MBaseCache;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class CacheInitServlet extends HttpServlet
{
  private static final long serialVersionUID = -3479228366782666779L;
  
  @Override
  public void init(ServletConfig servletConfig) throws ServletException
  {
    super.init(servletConfig);
    // Throws if no root web application context exists for this servlet context.
    ApplicationContext applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
    SourceTemplate.setContext(applicationContext);
    System.out.println("加载数据字典...");
    try
    {
      MBaseCache.getCache().initCache();
    }
    catch (Exception e)
    {
      System.err.println("加载数据字典失败,错误信息:");
      e.printStackTrace();
      throw new ServletException("加载数据字典失败!");
    }
  }
}
