// Paper server stand-in (stubs/, see README): starts the server in the working directory, ticks 20 times a second and runs the lines typed
// on standard input on the main thread.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.Server;

public final class Main {

  private Main() {
  }

  public static void main(String[] args) throws Exception {
    final Server server = Server.start();
    final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    final Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          lines.add(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      lines.add("stop");
    }, "Console");
    reader.setDaemon(true);
    reader.start();
    while (true) {
      final long next = System.nanoTime() + 50_000_000L;
      for (String line = lines.poll(); line != null; line = lines.poll()) {
        if (line.trim().equals("stop")) {
          server.stop();
          System.exit(0);
        }
        server.console(line);
      }
      server.tick();
      Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
    }
  }
}
