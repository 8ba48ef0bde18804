/*
 * Tests Main end to end by copying four asasm fixtures into a temporary folder, running Main there
 * in its own JVM, and checking its console output. The patch test runs Main twice on the same
 * copies, so the second run must report the same count and leave identical files.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	/**
	 * Indexes 2 and 3 are the patched files checked against expected copies.
	 */
	final static String[] FILES = {
			"hudframework/HUDMenu-0/HUDMenu.class.asasm",
			"hudframework/HUDMenu-0/HUDMenu-0.main.asasm",
			"HUDMenu_patched-0/HUDMenu.class.asasm",
			"HUDMenu_patched-0/HUDMenu_patched-0.main.asasm"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// runs Main as a user does: its own java process, working in the temporary folder
	String runMain() throws Exception {
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", new File("target/classes").getAbsolutePath(), "Main")
				.directory(folder.getRoot()).redirectErrorStream(true).start();
		// The "\A" delimiter makes next() return the whole output as one token.
		Scanner scanner = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
		String output = scanner.hasNext() ? scanner.next().trim() : "";
		// Waiting only after the output is read keeps a full pipe from blocking the child.
		process.waitFor();
		return output;
	}

	@Test
	public void patchesSixBlocksAndRaisesLimitsOnlyOnce() throws Exception {
		for(String file : FILES) {
			Path copy = folder.getRoot().toPath().resolve(file);
			Files.createDirectories(copy.getParent());
			Files.copy(Paths.get("src/test/resources", file), copy);
		}
		for(int run = 0; run < 2; run++) {
			assertEquals("Successfully patched 6/6 code blocks.", runMain());
			for(int i = 2; i < 4; i++) {
				assertEquals(Files.readAllLines(Paths.get("src/test/resources/expected", FILES[i])),
						Files.readAllLines(folder.getRoot().toPath().resolve(FILES[i])));
			}
		}
	}

	@Test
	public void printsIOExceptionWithoutInputFiles() throws Exception {
		// No fixtures are copied here, so Main finds an empty folder.
		assertEquals("IOException.", runMain());
	}

}
