/*
 * Runs the Compile goal against a temporary folder with its fields set by reflection. Each test
 * then checks which files appear or which exception is thrown, covering the bootstrap script, a
 * missing bootstrap, empty input, main against test output, and a syntax error.
 */
package com.googlecode.ralnevia.mojo;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// Run the goal with its parameters as Maven sets them
	private void compile(String bootstrap) throws Exception {
		Compile compile = new Compile();
		// Pairs of field name and value; a null bootstrap leaves that field null.
		Object[] values = { "sourceMain", file("src/main/js"), "sourceTest", file("src/test/js"), "outputDirectory", file("out"),
				"dependencyDirectory", file("dep"), "compilerArtifactId", "ralnevia-maven-plugin", "compilerVersion", "1.0-SNAPSHOT",
				"bootstrap", bootstrap };
		for (int i = 0; i < values.length; i += 2) {
			Field field = Compile.class.getDeclaredField((String) values[i]);
			// Allows setting the field whatever its declared access.
			field.setAccessible(true);
			field.set(compile, values[i + 1]);
		}
		compile.execute();
	}

	private File file(String path) {
		return new File(dir.getRoot(), path);
	}

	private void write(String path, String text) throws Exception {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes());
	}

	// The built descriptor where dependency:unpack puts it
	private void unpackDescriptor() throws Exception {
		// Copies the descriptor built into target/classes, so these tests need the project's
		// classes built first; the dep path is artifactId-version from the values above.
		write("dep/ralnevia-maven-plugin-1.0-SNAPSHOT/classes.xml", new String(Files.readAllBytes(new File("target/classes/classes.xml").toPath())));
	}

	@Test
	public void bootstrapScriptRuns() throws Exception {
		// The script gets the output directory from the config element's text ("$") in the global
		// badgerfish, and writes x there.
		write("src/main/js/a/b/Boot.js", "require('fs').writeFileSync(badgerfish.config.outputDirectory.$ + '/x', '')");
		compile("a.b.Boot");
		assertTrue(file("out/x").exists());
	}

	@Test(expected = MojoExecutionException.class)
	public void missingBootstrapFails() throws Exception {
		file("src/main/js").mkdirs();
		// The source folder exists but holds no Boot file for a.b.None.
		compile("a.b.None");
	}

	@Test
	public void noSourcesDoesNothing() throws Exception {
		compile(null);
		// With no source folders, not even the output directory is created.
		assertEquals(0, dir.getRoot().list().length);
	}

	@Test
	public void compilesMainAndTestSources() throws Exception {
		unpackDescriptor();
		write("src/main/js/a/A.js", "var a = 1;");
		write("src/test/js/T.js", "var t = 2;");
		compile(null);
		assertTrue(file("out/a/A.js").exists());
		// Test sources are compiled but not written to the output directory.
		assertFalse(file("out/T.js").exists());
	}

	@Test(expected = MojoFailureException.class)
	public void syntaxErrorFails() throws Exception {
		unpackDescriptor();
		// Invalid JavaScript should fail the build (MojoFailureException), not count as an
		// execution error.
		write("src/test/js/T.js", "var = ;");
		compile(null);
	}
}
