/*
 * Servlet that saves uploaded workflow definition files in an upload folder under the web
 * application root. GET and POST both go through process. process checks the user session, creates
 * the folder and takes the target name from the FileName parameter. It then writes every non-form
 * part of the multipart body to that one file. A request with no name, or with a name not ending
 * in .wfdl.xml, returns without writing anything.
 */
package com.fenrivan.workflow.servlet;

import com.fenrivan.workflow.Constant;
import com.fenrivan.workflow.integrate.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Recomputed on every request from the real path of the context root.
	 */
	private String UPLOAD_ROOT_PATH;

	/**
	 * Limit for the whole request: 10 * 1024 * 1024 = 10485760 bytes. A larger body makes
	 * parseRequest throw a FileUploadException.
	 */
	private static int MAX_FILE_SIZE = 10 * 1024 * 1024;

	/**
	 * Parts up to 4096 bytes stay in memory, and larger ones are buffered to temporary files by
	 * the factory.
	 */
	private static int MAX_THRESHOLD = 4096;

	@SuppressWarnings("unchecked")
	protected void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Set before any parameter is read, because the encoding only applies to parameters parsed
		// afterwards.
		request.setCharacterEncoding("GBK");
		response.setContentType("text/html;charset=GBK");
		if (WebUtil.getUserSession(request) == null) {
			WebUtil.forwardTimeOutPage(request, response);
			return;
		}

		// uploads go to the "wfdl" folder under the web application root
		ServletContext servletContext = request.getSession()
				.getServletContext();
		String rootPath = servletContext.getRealPath("/");
		// getRealPath gives null when the application is not unpacked on disk, and the working
		// directory is used instead.
		if (rootPath == null) {
			rootPath = ".";
		}
		// The trailing separator lets the file name be appended later by plain string
		// concatenation.
		UPLOAD_ROOT_PATH = new File(rootPath, Constant.UPLOAD_DIRECTORY).getPath() + File.separator;
		File f = new File(UPLOAD_ROOT_PATH);
		try {
			// The boolean result of mkdirs is ignored, so a folder that already exists is not
			// treated as an error.
			f.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("create directory ["
					+ f.getAbsolutePath() + "] failure.");
		}

		// The name comes from the request parameter, not from the uploaded part, and every file
		// part is saved under it.
		String fileNameTmp = request.getParameter("FileName");
		if (fileNameTmp == null || fileNameTmp.length() <= 0) {
			return;
		}
		// keep only the last path component so the file stays inside the upload folder; only definition files are taken
		String fileName = new File(new String(fileNameTmp.getBytes("ISO8859-1"), "utf-8")).getName();
		// The match is case-sensitive, so a name ending in .WFDL.XML is skipped without a message.
		if (!fileName.endsWith(".wfdl.xml")) {
			return;
		}

		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setSizeThreshold(MAX_THRESHOLD);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setSizeMax(MAX_FILE_SIZE);
		try {
			List<FileItem> fileitemList = upload.parseRequest(request);
			Iterator iter = fileitemList.iterator();
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				// Form fields are skipped. If several file parts arrive, each is written to the
				// same path and the last one remains.
				if (!item.isFormField()) {
					try {
						// FileItem.write may throw any Exception, so it is wrapped together with
						// the file name.
						item.write(new File(UPLOAD_ROOT_PATH + fileName));
					} catch (Exception e) {
						throw new RuntimeException("upload file [" + fileName
								+ "] error.", e);
					}
				}
			}
		} catch (FileUploadException e) {
			throw new RuntimeException(e);
		}
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	public String getServletInfo() {
		return "FileUploadServlet";
	}

	public void destroy() {
		super.destroy();
	}

}
