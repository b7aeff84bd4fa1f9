package t3.utils.osversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Version detection runs a command and reads its output lines; a command that cannot be started
 * fails with IOException, which the detectors turn into UNKNOWN.
 */
class ProcessRunnerTest {

	@Test
	void commandOutputComesBackLineByLine() throws Exception {
		assertEquals(List.of("Description:\tUbuntu 22.04.3 LTS", "x"),
				ProcessRunner.runCommand(List.of("printf", "Description:\\tUbuntu 22.04.3 LTS\\nx\\n")));
	}

	@Test
	void missingCommandFailsAndEmptyCommandGivesNothing() throws Exception {
		assertThrows(IOException.class, () -> ProcessRunner.runCommand(List.of("no-such-command-here")));
		assertTrue(ProcessRunner.runCommand(List.of()).isEmpty());
	}
}
