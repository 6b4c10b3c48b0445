/*
 * Runs a scripted session through the same helpers, printing what the page gets after each step.
 */
package game.tojoy.magickit.purrden;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

// The start, kept out of the plain test run by its name; run it as StartExample#run.
public class StartExample extends MainActivityTest {

    // Plays the page and the user from the file named by -Dscript.
    @Test
    public void run() throws Exception {
        String id = null;
        // Each line is back, a JSON call in double quotes, or a dialog answer where only allow
        // grants.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.equals("back")) {
                app.onBackPressed();
                System.out.println(line + (app.isFinishing() ? ": the app closed" : ": dropped"));
                continue;
            }
            if (line.startsWith("{")) {
                id = post(line);
            } else {
                dialog(line.equals("allow"));
            }
            // Prints null while the latest call has no answer.
            System.out.println(line + "\n  page gets: " + answer(id));
        }
    }
}
