/*
 * Runs the plug-in end to end: each test starts a server on its own empty folder, feeds it console
 * lines, and compares the captured output with the exact expected text. start, run and stop each
 * clear the shared buffer first, so each returns only what its own step printed. run starts a
 * server lazily, and tearDown stops any server still running, so the plug-in is disabled after
 * every test. Config files are changed through edit, which every test calls only while no server
 * is running, and a later start picks the change up.
 */
package io.garvivel.atoken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in on the stand-in console server, as the README's start command does, one console
 * line at a time. The MySQL tests use the MariaDB that .ci/run starts.
 */
class ATokenTest {

    /**
     * The whole output of a start without MySQL; enableJoinQuitAndOwnBalance compares it in full,
     * so any extra enable line fails that test.
     */
    private static final String ENABLE = """
            [ AToken ] AToken is now enabling. Plugin developed by ExampleDev#0000.
            [ AToken ] AToken has finished enabling. Plugin developed by ExampleDev#0000.
            """;

    /**
     * JUnit gives each test a new empty directory, so no config or user file carries over between
     * tests.
     */
    @TempDir
    Path folder;

    /**
     * Null whenever no server is running; run and tearDown use that to decide whether to start or
     * to stop one.
     */
    private Server server;

    /**
     * Console replies and player messages from every server of a test all go to this one buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private String start() throws Exception {
        out.reset();
        // Building the server loads and enables the plug-in, so what was printed by now is the
        // enable log.
        server = new Server(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    private String run(String... lines) throws Exception {
        // A test may run lines without calling start; the enable log of this lazy start is then
        // dropped by the reset below.
        if (server == null) {
            start();
        }
        out.reset();
        for (String line : lines) {
            // Each line returns only after it has run, so the buffer holds all of its replies when
            // it is read.
            server.line(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private String stop() throws Exception {
        out.reset();
        server.stop();
        // Clearing the field lets the next run start a new server on the same folder, which is how
        // the tests check that data survives a restart.
        server = null;
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Tests that already called stop leave the field null, so the plug-in is not disabled
        // twice.
        if (server != null) {
            stop();
        }
    }

    /**
     * Edits a file of the plug-in's folder before the server starts, seeding it from the bundled one.
     */
    private void edit(String name, String from, String to) throws IOException {
        Path file = folder.resolve("plugins/AToken/" + name);
        // A file that does not exist yet is first copied from the bundled resource, so edits can
        // be made before the first start creates it.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.copy(getClass().getResourceAsStream("/" + name), file);
        }
        // A plain text replace: a from string that is not in the file leaves it unchanged without
        // any error.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    private void mysql() throws IOException {
        edit("Config.yml", "mysql: false", "mysql: true");
        // Every occurrence of the table name gets a suffix from the nano clock, so each test reads
        // and writes its own table and never sees rows from an earlier run.
        edit("Database.yml", "atoken_users", "users_" + System.nanoTime());
    }

    private Path userFile(String name) {
        // User files are named by UUID; an OfflinePlayer of the same name gives that UUID.
        return folder.resolve("plugins/AToken/Users/" + new OfflinePlayer(name).getUniqueId() + ".yml");
    }

    /**
     * Connections that MariaDB saw dropped without being closed.
     */
    private long abortedClients() throws Exception {
        // A direct connection of its own, opened and closed here, so reading the counter does not
        // add an aborted client itself.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/atoken", "atoken", "atoken");
             ResultSet res = connection.createStatement().executeQuery("SHOW GLOBAL STATUS LIKE 'Aborted_clients'")) {
            res.next();
            // The status query returns one row whose second column is the counter value.
            return res.getLong(2);
        }
    }

    @Test
    void enableJoinQuitAndOwnBalance() throws Exception {
        assertEquals(ENABLE, start());
        assertTrue(Files.isDirectory(folder.resolve("plugins/AToken/Users")));
        assertTrue(Files.exists(folder.resolve("plugins/AToken/Config.yml")));
        assertTrue(Files.exists(folder.resolve("plugins/AToken/Database.yml")));

        // A new player starts at 100; /tokens reaches the same command; the console running
        // /atoken with no sub-command is refused.
        assertEquals("""
                [Alice] You have 100 tokens.
                [Alice] You have 100 tokens.
                Only players can use this command.
                """, run("join Alice", "as Alice /atoken", "as Alice /tokens", "atoken"));
        assertTrue(Files.readString(userFile("Alice")).contains("balance: 100"));

        // The balance is set while the player is online, and the file shows it once they quit.
        run("atoken set Alice 1234567", "quit Alice");
        assertTrue(Files.readString(userFile("Alice")).contains("balance: 1234567"));
        assertEquals("""
                [ AToken ] AToken is now disabling. Plugin developed by ExampleDev#0000.
                [ AToken ] AToken has finished disabling. Plugin developed by ExampleDev#0000.
                """, stop());

        // After a restart the balance loaded from the file prints with grouping commas.
        assertEquals("[Alice] You have 1,234,567 tokens.\n", run("join Alice", "as Alice /atoken balance"));
    }

    @Test
    void balanceOfAnotherPlayer() throws Exception {
        // Bob is stored and then offline; Nobody never joined.
        run("join Bob", "atoken set Bob 42", "quit Bob", "join Alice");
        // Without permission the lookup is refused, a third argument gives the usage line, an
        // unknown name gets its own reply, and after op the alias b works.
        assertEquals("""
                [Alice] You do not have permission to do that.
                [Alice] /AToken balance
                Bob has 42 tokens.
                No token balance was found for Nobody.
                [Alice] Bob has 42 tokens.
                """, run("as Alice /atoken balance Bob", "as Alice /atoken bal Bob x", "atoken balance Bob",
                "atoken balance Nobody", "op Alice", "as Alice /atoken b Bob"));
        // The lookup also works while the target is online.
        assertEquals("[Alice] Bob has 42 tokens.\n", run("join Bob", "as Alice /atoken balance Bob"));
    }

    @Test
    void payOnlineAndOfflinePlayers() throws Exception {
        // Bob is offline and Carl online, so only Carl is told about the payment.
        run("join Bob", "quit Bob", "join Carl", "join Alice");
        // Alice pays 30 and 5 from 100, leaving 65; Bob ends at 130 and Carl at 105.
        assertEquals("""
                [Alice] You paid Bob 30 tokens.
                [Alice] You paid Carl 5 tokens.
                [Carl] Alice paid you 5 tokens.
                [Alice] You have 65 tokens.
                Bob has 130 tokens.
                [Carl] You have 105 tokens.
                """, run("as Alice /atoken pay Bob 30", "as Alice /atoken p Carl 5", "as Alice /atoken",
                "atoken balance Bob", "as Carl /atoken"));

        // Paying 100 while holding 65 reports the missing 35; the double space in pay  5 gives an
        // empty name, which is echoed in the reply.
        assertEquals("""
                [Alice] Nobody has no token data.
                [Alice] The amount must be at least 1.
                [Alice] That is not a valid number.
                [Alice] You need 35 more tokens.
                [Alice] /AToken pay [player] [amount]
                [Alice] No player named  was found.
                Only players can use this command.
                """, run("as Alice /atoken pay Nobody 5", "as Alice /atoken pay Bob 0", "as Alice /atoken pay Bob 1.5",
                "as Alice /atoken pay Bob 100", "as Alice /atoken pay Bob", "as Alice /atoken pay  5", "atoken pay Bob 5"));
        stop();

        edit("Config.yml", "pay-command-enabled: true", "pay-command-enabled: false");
        // With paying turned off the command prints nothing at all, and Bob keeps 130.
        assertEquals("", run("join Alice", "as Alice /atoken pay Bob 5"));
        assertEquals("Bob has 130 tokens.\n", run("atoken balance Bob"));
    }

    @Test
    void shopRunsAtsShop() throws Exception {
        // The reply to the player is the server's own unknown-command text, so the shop
        // sub-command dispatches, as the player, a command that no loaded plug-in registers.
        assertEquals("""
                [Alice] Unknown command
                Only players can use this command.
                """, run("join Alice", "as Alice /atoken shop", "atoken shop"));
    }

    @Test
    void adminAddSetTake() throws Exception {
        run("join Bob", "quit Bob", "join Alice");
        // Bob: 100 + 50 = 150, set to 70, taking 71 is refused, taking 20 leaves 50. Alice: 100 +
        // 5 = 105, set to 9, minus 4 leaves 5, and being online she is told of each change.
        assertEquals("""
                Added 50 tokens to Bob.
                Set Bob's balance to 70 tokens.
                Bob only has 70 tokens.
                Took 20 tokens from Bob.
                Bob has 50 tokens.
                Added 5 tokens to Alice.
                [Alice] 5 tokens were added to your balance.
                Set Alice's balance to 9 tokens.
                [Alice] Your balance was set to 9 tokens.
                Took 4 tokens from Alice.
                [Alice] 4 tokens were taken from your balance.
                [Alice] You have 5 tokens.
                """, run("atoken add Bob 50", "atoken set Bob 70", "atoken take Bob 71", "atoken take Bob 20",
                "atoken balance Bob", "atoken add Alice 5", "atoken set Alice 9", "atoken take Alice 4", "as Alice /atoken"));

        // A missing amount gives the usage line of take, not an error about the number.
        assertEquals("""
                [Alice] You do not have permission to do that.
                The amount must be at least 1.
                That is not a valid number.
                /AToken take [player] [amount]
                [Alice] Took 1 tokens from Bob.
                """, run("as Alice /atoken add Bob 5", "atoken set Bob -3", "atoken add Bob ten", "atoken take Bob",
                "op Alice", "as Alice /atoken take Bob 1"));
    }

    @Test
    void tabCompletesSubCommands() throws Exception {
        // An empty first argument matches every sub-command in the order they were added; B
        // matches regardless of case, and the result keeps the registered spelling.
        assertEquals("""
                balance pay shop set add take
                balance
                """, run("join Alice", "tab Alice /atoken ", "tab Alice /atoken B"));
    }

    @Test
    void dropsFromMobsAndBlocks() throws Exception {
        // The balances go 100, 105, 115, 115: the zombie gives 5, the diamond ore 10, and the
        // skeleton and stone give nothing with the bundled config.
        assertEquals("""
                [Alice] You have 105 tokens.
                [Alice] You have 115 tokens.
                [Alice] You have 115 tokens.
                """, run("join Alice", "kill Alice ZOMBIE", "as Alice /atoken", "break Alice DIAMOND_ORE",
                "as Alice /atoken", "kill Alice SKELETON", "break Alice STONE", "as Alice /atoken"));
    }

    @Test
    void balancePlaceholder() throws Exception {
        run("join Alice", "atoken set Alice 1234567");
        // An unknown parameter yields empty text rather than the placeholder left as it was, so
        // the expansion answers an empty string, not null, for it.
        assertEquals("""
                Tokens: 1,234,567
                []
                """, run("papi Alice Tokens: %atoken_balance%",
                "papi Alice [%atoken_other%]"));
    }

    @Test
    void mysqlEnableJoinQuitAndDisable() throws Exception {
        mysql();
        // Each MySQL setup step logs a line between the usual enable and finish lines.
        assertEquals("""
                [ AToken ] AToken is now enabling. Plugin developed by ExampleDev#0000.
                [ AToken ] Successfully created HikariCP Data Source.
                [ AToken ] Successfully created MySQL Database Connection to: localhost:3306. Database: atoken
                [ AToken ] Successfully completed MySQL user table check.
                [ AToken ] AToken has finished enabling. Plugin developed by ExampleDev#0000.
                """, start());

        assertEquals("[Alice] You have 100 tokens.\n", run("join Alice", "as Alice /atoken"));
        assertEquals("Alice has 100 tokens.\n", run("quit Alice", "atoken balance Alice"));
        run("join Alice", "atoken add Alice 30", "quit Alice");
        assertEquals("[Alice] You have 130 tokens.\n", run("join Alice", "as Alice /atoken"));
        // With MySQL on, no YAML user file is written, and 100 + 30 = 130 is kept across quit and
        // join.
        assertFalse(Files.exists(userFile("Alice")));

        // A player who quits in the tick they join, before the stored balance is read, keeps it.
        run("quit Alice");
        Player alice = new Player("Alice");
        // Both calls run in one task on the main thread, so the removal comes before anything the
        // creation scheduled.
        server.getScheduler().runAndWait(() -> {
            AToken.getInst().getAtokenUserManager().createUser(alice);
            AToken.getInst().getAtokenUserManager().removeUser(alice);
        });
        assertEquals("Alice has 130 tokens.\n", run("atoken balance Alice"));

        // The connection is taken before stop so it can be checked after the plug-in is disabled.
        Connection connection = AToken.getInst().getATokenDatabase().getConnection();
        long aborted = abortedClients();
        stop();
        assertFalse(connection.isValid(1));
        // An unchanged global count means disabling closed its connections instead of dropping
        // them; other clients of the same database could also move this count.
        assertEquals(aborted, abortedClients());
    }

    @Test
    void mysqlCommandsOnOnlineAndOfflinePlayers() throws Exception {
        mysql();
        run("join Bob", "quit Bob", "join Alice");
        // Bob: 100 + 10 = 110, plus 5 = 115, minus 15 = 100, set to 7, and taking 8 is refused.
        assertEquals("""
                [Alice] You paid Bob 10 tokens.
                Bob has 110 tokens.
                Added 5 tokens to Bob.
                Took 15 tokens from Bob.
                Bob has 100 tokens.
                Set Bob's balance to 7 tokens.
                Bob only has 7 tokens.
                Set Alice's balance to 3 tokens.
                [Alice] Your balance was set to 3 tokens.
                Alice has 3 tokens.
                """, run("as Alice /atoken pay Bob 10", "atoken balance Bob", "atoken add Bob 5", "atoken take Bob 15",
                "atoken balance Bob", "atoken set Bob 7", "atoken take Bob 8", "atoken set Alice 3", "atoken balance Alice"));

        // Changes to an offline player made in the same tick are all kept.
        server.getScheduler().runAndWait(() -> List.of("atoken add Bob 5", "atoken add Bob 5", "atoken take Bob 3")
                .forEach(command -> server.dispatchCommand(server.getConsoleSender(), command)));
        // 7 + 5 + 5 - 3 = 14, so none of the three same-tick changes overwrote another.
        assertEquals("Bob has 14 tokens.\n", run("atoken balance Bob"));
    }

    @Test
    void unreachableDatabaseFallsBackToYaml() throws Exception {
        mysql();
        // Nothing listens on port 1, so the connection fails during start.
        edit("Database.yml", "port: 3306", "port: 1");
        assertTrue(start().contains("Could not establish a database connection."));
        // After the failure the plug-in writes mysql: false back to the config and stores users as
        // YAML files.
        assertTrue(Files.readString(folder.resolve("plugins/AToken/Config.yml")).contains("mysql: false"));

        assertEquals("[Alice] You have 100 tokens.\n", run("join Alice", "as Alice /atoken"));
        assertTrue(Files.exists(userFile("Alice")));
    }

}
