package com.ai.appframe2.service.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.demo.service.interfaces.IAccountSV;
import standin.jboss.LocalJBossServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The action type over HTTP and the jboss type over JBoss Remoting: this JVM is the client; a
 * second JVM runs ServiceServlet in Jetty on a free loopback port and its JBoss Remoting stand-in,
 * with its own view of the services (local singletons).
 */
class ServiceServletTest {
  private static Process server;
  private static String serverJBossPort;

  /** The server JVM: Jetty with ServiceServlet at /appframe/ServiceServlet; prints its ports. */
  public static void main(String[] args) throws Exception {
    ServiceFactory.addModule("service/demo-server.xml");
    Server jetty = new Server();
    ServerConnector connector = new ServerConnector(jetty);
    connector.setHost("127.0.0.1");
    jetty.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/appframe");
    context.addServlet(ServiceServlet.class, "/ServiceServlet");
    jetty.setHandler(context);
    jetty.start();
    System.out.println("PORT " + connector.getLocalPort() + " " + System.getProperty(LocalJBossServer.PORT));
    System.out.flush();
    while (System.in.read() >= 0) {
    }
    jetty.stop();
    System.exit(0);
  }

  @BeforeAll
  static void startServer() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // its own directory for generated proxies: this JVM writes a servlet proxy of the same name
    server = new ProcessBuilder(java, "--add-opens", "java.base/java.io=ALL-UNNAMED", "-Dappframe.tmpdir=target/aitmp-server", "-cp", System.getProperty("java.class.path"),
        ServiceServletTest.class.getName())
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
    String line;
    while ((line = out.readLine()) != null && !line.startsWith("PORT ")) {
    }
    String[] ports = line.substring(5).split(" ");
    System.setProperty("jetty.http.port", ports[0]);
    serverJBossPort = ports[1];
    Thread drain = new Thread(() -> {
      try {
        while (out.readLine() != null) {
        }
      } catch (java.io.IOException e) {
        // the server has gone
      }
    });
    drain.setDaemon(true);
    drain.start();
    ServiceFactory.addModule("service/demo-services.xml");
  }

  @AfterAll
  static void stopServer() throws Exception {
    server.getOutputStream().close();
    server.waitFor();
  }

  @Test
  void callsTheServiceOfTheWebContext() {
    IAccountSV remote = (IAccountSV) ServiceFactory.getService("com.ai.demo.service.ActionSV");
    assertTrue(remote instanceof ServletProxy);
    assertEquals("x", remote.echo(" x "));
    assertEquals(5L, remote.add(2, 3));
    assertThrows(NullPointerException.class, () -> remote.echo(null));
    assertEquals(Long.valueOf(7), ServiceServletClient.execute("com.ai.demo.service.ActionSV", "add", null,
        new String[] {"long", "int"}, new Object[] {Long.valueOf(3), Integer.valueOf(4)}));
    // a checked exception of the service reaches the caller as itself
    Exception checked = assertThrows(Exception.class, () -> remote.insertAndFail(1));
    assertFalse(checked instanceof RuntimeException, checked.toString());
    // the servlet reads parameters of the usual types only
    RuntimeException refused = assertThrows(RuntimeException.class, () -> ServiceServletClient.execute("com.ai.demo.service.ActionSV",
        "echo", null, new String[] {"java.lang.String"}, new Object[] {new java.net.URL("http://x/")}));
    assertTrue(refused.getCause() instanceof java.io.InvalidClassException, refused.toString());
  }

  @Test
  void callsAJBossServiceOfTheOtherJvm() {
    String own = System.getProperty(LocalJBossServer.PORT);
    System.setProperty(LocalJBossServer.PORT, serverJBossPort);
    try {
      // a jboss proxy keeps the locator it was made with: an id of its own for the other JVM
      IAccountSV remote = (IAccountSV) ServiceFactory.getService("com.ai.demo.service.OtherJvmSV");
      assertEquals("server:x", remote.echo(" x "));
      assertThrows(NullPointerException.class, () -> remote.echo(null));
    } finally {
      System.setProperty(LocalJBossServer.PORT, own);
    }
  }
}
