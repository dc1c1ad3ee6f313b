/*
 * Starts one MariaDB server per JVM for tests and hands out its connection details. The first
 * get() builds the instance: the constructor initialises a data directory with mariadb-install-db,
 * starts mariadbd on a loopback port, registers a shutdown hook, polls until the server accepts
 * connections, then creates the test database. Every later get() returns that same instance, and
 * connect() or jdbcUrl() reach the database as root with an empty password.
 */
package de.welmevo.tests;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

/**
 * One MariaDB server for the tests of a JVM: Debian's mariadbd, started on a free loopback port in a temporary data
 * directory, with one empty database. It is stopped when the JVM ends.
 */
public final class MariaDb {
    /**
     * Written only inside the synchronized get(), so concurrent first callers cannot start two
     * servers.
     */
    private static MariaDb instance;
    private final int port;
    private final Process process;

    private MariaDb(Path directory, int port) throws IOException, InterruptedException, SQLException {
        this.port = port;
        Path data = directory.resolve("data");
        // a temp folder of its own: servers sharing one remove each other's temporary tables
        String tmpdir = "--tmpdir=" + Files.createDirectories(directory.resolve("tmp"));
        // The normal root authentication method lets root log in with a password over TCP, which
        // the JDBC calls rely on with the empty password(); run throws if the tool exits with a
        // non-zero code.
        run(new ProcessBuilder("mariadb-install-db", "--user=root", "--datadir=" + data, tmpdir, "--auth-root-authentication-method=normal",
            "--skip-test-db").redirectErrorStream(true).redirectOutput(directory.resolve("install.log").toFile()));
        // --no-defaults keeps any option files on the machine from changing this server, and the
        // socket lives in the temp directory so it cannot clash with another server's socket.
        this.process = new ProcessBuilder(daemon(), "--no-defaults", "--user=root", "--datadir=" + data, tmpdir, "--bind-address=127.0.0.1",
            "--port=" + port, "--socket=" + directory.resolve("mysqld.sock"), "--skip-log-bin")
            .redirectErrorStream(true).redirectOutput(directory.resolve("server.log").toFile()).start();
        // Registered before awaitStart, so a server that never answers and makes the constructor
        // throw is still stopped and its folder removed when the JVM ends.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(directory)));
        awaitStart();
        // The URL names no database, because welmevo_test only exists once the statement below
        // creates it.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/", user(), password());
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE IF NOT EXISTS " + database());
        }
    }

    /** Starts the server on the first call and returns it. */
    public static synchronized MariaDb get() {
        if (instance == null) {
            try {
                instance = new MariaDb(Files.createTempDirectory("mariadb"), freePort());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (InterruptedException | SQLException exception) {
                throw new IllegalStateException("MariaDB did not start", exception);
            }
        }
        return instance;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return port;
    }

    public String database() {
        return "welmevo_test";
    }

    public String user() {
        return "root";
    }

    public String password() {
        return "";
    }

    public String jdbcUrl() {
        return "jdbc:mariadb://" + host() + ":" + port + "/" + database();
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(jdbcUrl(), user(), password());
    }

    private void stop(Path directory) {
        process.destroy();
        // Files.walk is lazy, so the entries are read only when the stream is consumed, after the
        // server has had up to ten seconds to exit.
        try (java.util.stream.Stream<Path> files = Files.walk(directory)) {
            process.waitFor(10, TimeUnit.SECONDS);
            // Reverse order puts a path after everything beneath it, for example data/x before
            // data, so each directory is already empty when it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException | InterruptedException ignored) {
            // the temporary folder stays
        }
    }

    private void awaitStart() throws InterruptedException, SQLException {
        SQLException last = null;
        // With 150 attempts and a 200 ms sleep after each failure, the server gets about 30
        // seconds of waiting plus the time of the connection attempts.
        for (int attempt = 0; attempt < 150; attempt++) {
            // Gives up at once when mariadbd has exited, since retrying could not succeed.
            if (!process.isAlive()) {
                throw new IllegalStateException("mariadbd ended with " + process.exitValue());
            }
            try (Connection ignored = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/", user(), password())) {
                return;
            } catch (SQLException exception) {
                last = exception;
                TimeUnit.MILLISECONDS.sleep(200);
            }
        }
        // last is not null here: each of the 150 attempts either returns, throws, or stores its
        // exception.
        throw last;
    }

    private static String daemon() {
        // Falls back to finding mariadbd through the PATH when the absolute path is not
        // executable.
        return Files.isExecutable(Path.of("/usr/sbin/mariadbd")) ? "/usr/sbin/mariadbd" : "mariadbd";
    }

    private static void run(ProcessBuilder builder) throws IOException, InterruptedException {
        Process install = builder.start();
        // Output goes to install.log, so waitFor cannot block on a full pipe.
        if (install.waitFor() != 0) {
            throw new IOException("mariadb-install-db failed with " + install.exitValue());
        }
    }

    private static int freePort() throws IOException {
        // Port 0 makes the operating system pick a free port; the socket closes on return, so the
        // port is left open for mariadbd to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
