// Stand-in for a MUD server (a game's server is not rebuilt here): java stubs/mud_server.java PORT
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class mud_server {
    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getByName("127.0.0.1"));
        for (int session = 1; ; session++) {
            try (Socket s = server.accept()) {
                serve(s, session);
            } catch (Exception e) {
                System.out.println("session " + session + ": " + e);
            }
        }
    }

    static void serve(Socket s, int session) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        send(out, "\u001b[1;31mWelcome to the stand-in MUD\u001b[0m, session " + session + "\r\n");
        int lines = 0;
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            lines++;
            send(out, "You say: " + line + "\r\n");
            // MIP status line: #K%, session, length of code and data, code FFF, then the data
            String data = "A~" + lines + "~B~" + line.length() + "~";
            send(out, String.format("#K%%%05d%03dFFF%s\r\n", session % 100000, data.length() + 3, data));
        }
    }

    static void send(OutputStream out, String text) throws Exception {
        out.write(text.getBytes("ISO-8859-1"));
        out.flush();
    }
}
