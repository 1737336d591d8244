package com.braviria.ypdq.testing;

import com.braviria.stub.server.StubServer;

import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server (stubs/hosts) once per JVM and points the code's host names at it: it listens on
 * the first loopback address 127.0.0.x whose ports 80 and 443 are free (other builds on this machine may hold
 * 127.0.0.1), then writes stubs/hosts/hosts with that address to the file -Djdk.net.hosts.file names.
 * Tests call {@link #fresh()} in @Before and seed it, e.g. {@code StandIns.fresh().addUser("13800000000", "123456")}.
 */
public final class StandIns {
    private static final String STOP_KEY = "stand-in.server.stop";
    private static StubServer server;

    private StandIns() {
    }

    /** The running stand-in server, started on first use. */
    public static synchronized StubServer start() throws Exception {
        if (server != null) return server;
        // a server that an earlier Robolectric sandbox (another class loader) started holds the ports: stop it
        Object stopEarlier = System.getProperties().remove(STOP_KEY);
        if (stopEarlier instanceof Runnable) ((Runnable) stopEarlier).run();
        StubServer s = new StubServer();
        for (int i = 1; ; i++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i});
            try {
                s.start(address, "stubs/hosts/stand-in.p12");
            } catch (BindException busy) {
                if (i == 254) throw busy;
                continue;
            }
            List<String> hosts = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/hosts/hosts"), StandardCharsets.UTF_8)) {
                hosts.add(line.endsWith(".example") ? line.replace("127.0.0.1", address.getHostAddress()) : line);
            }
            Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), hosts, StandardCharsets.UTF_8);
            break;
        }
        System.getProperties().put(STOP_KEY, (Runnable) s::stop);
        return server = s;
    }

    /** The running stand-in server with its state emptied. */
    public static StubServer fresh() throws Exception {
        StubServer s = start();
        s.reset();
        asOnDevice();
        return s;
    }

    /**
     * Retrofit answers on the main thread only on a VM named Dalvik (retrofit2.Platform); the host JVM is not, so
     * Retrofit's platform is chosen here under that name, as on a device.
     */
    private static void asOnDevice() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StandIns.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
