// Stand-in for the SDK's report server: answers 200 to every request on 127.0.0.1 and prints each
// request's query on one line. Start it with: java stubs/java/standin/ReportServer.java 8765
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

public final class ReportServer {

    /** Port 0 takes a free port; the server's address tells which. */
    public static HttpServer start(int port, final Consumer<String> onQuery) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            onQuery.accept(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), System.out::println);
        System.out.println("report server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
