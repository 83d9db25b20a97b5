/*
 * Serves remote service calls over HTTP. GET only answers with a text notice that POST is
 * required, and POST hands the request and response streams to ServiceRemoteImpl.
 */
package com.ai.appframe2.service.proxy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet的服务方
 */
public class ServiceServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.getWriter().print(ServiceServlet.class.getName() + "只能适用POST方法进行调用！");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Creating the ObjectInputStream reads the serialization header, so a body that is empty
		// or not serialized fails here.
		ServiceRemoteImpl.execute(new ObjectInputStream(request.getInputStream()), new ObjectOutputStream(response.getOutputStream()));
	}
}
