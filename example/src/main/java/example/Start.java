// The example start: loads both mods through the host, logs in an operator and runs the console on standard input.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Host;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        // The first list holds the mod entry classes the host loads, the second two further
        // classes from the fapindustry mod.
        Host host = Host.load(
                List.of(com.welvidex.WelviDexMod.class,
                        com.dalrobex.fapindustry.FapIndustry.class,
                        com.dalrobex.fapindustry.beta.Beta.class,
                        com.dalrobex.fapindustry.client.FapClientEntry.class,
                        com.dalrobex.fapindustry.beta.client.BetaClientEntry.class),
                List.of(com.dalrobex.fapindustry.burmalda.BurmaldaEvents.class,
                        com.dalrobex.fapindustry.oplist.FapOplistEvents.class));
        // The server must run before the login command, since the operator joins it.
        host.startServer();
        // The login reply is printed before any console input is read.
        System.out.print(host.run("login Player op"));
        // Runs commands read from standard input as UTF-8, writing replies to standard output, and
        // returns before the server is stopped.
        host.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        host.stopServer();
        System.out.flush();
        // Exits explicitly so no thread the host left running keeps the JVM alive.
        System.exit(0);
    }
}
