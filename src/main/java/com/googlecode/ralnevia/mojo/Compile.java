package com.googlecode.ralnevia.mojo;

import com.googlecode.ralnevia.arche.Arche;
import com.googlecode.ralnevia.badgerfish.Badgerfish;
import com.googlecode.ralnevia.badgerfish.NodeJS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Compile Javascript sources. Sources are in directories
 * specified by sourceMain and sourceTest (only one directory tree needs to exist for goal to run).
 *
 * @goal compile
 * @phase compile
 */

public class Compile extends AbstractMojo {
  /**
   * Source directory.
   * @parameter default-value="${basedir}/src/main/js"
   */
  private File sourceMain;

  /**
   * Test directory.
   * @parameter default-value="${basedir}/src/test/js"
   */
  private File sourceTest;

  /**
   * Output directory.
   * @parameter default-value="${project.build.directory}/${project.artifactId}-${project.version}"
   */
  private File outputDirectory;

  /**
   * Dependency directory.
   * @parameter default-value="${project.build.directory}/dependency"
   */
  private File dependencyDirectory;

  /**
   * @parameter expression="${plugin.version}"
   * @required
   * @readonly
   */
  private String compilerVersion;

  /**
   * @parameter expression="${plugin.artifactId}"
   * @required
   * @readonly
   */
  private String compilerArtifactId;

  /**
   * Bootstrap file to load instead of the compiler descriptor. This path of the file is relative to the
   * sourceMain directory, with dots as path separators.
   * 
   * @parameter expression="${com.googlecode.ralnevia.bootstrap}"
   */
  private String bootstrap;

  public void execute() throws MojoFailureException, MojoExecutionException {
    // The logger counts errors and warnings, and the build fails at the end if any error was
    // logged, including the file errors below.
    Logger logger = (Logger) Arche.getArche(Compile.class, new LoggerFactory(getLog())).getInstance();

    // Don't do anything if there are no source directories.
    if (!sourceMain.isDirectory() && !sourceTest.isDirectory()) {
      logger.info("nothing to compile");
      return;
    }

    Badgerfish badgerfish;

    // Are we bootstrapping or loading the pristine compiler?
    if ( bootstrap != null ) {
      // Bootstrap -- do a vanilla badgerfish pull
      badgerfish = new Badgerfish(null, dependencyDirectory);
      badgerfish.startDocument();
      badgerfish.startElement("badgerfish");
      badgerfish.startElement("config");
      badgerfish.element("outputDirectory", outputDirectory.getPath());
      badgerfish.endElement();

      // Dots become path separators, so bootstrap "app.boot" loads sourceMain/app/boot.js. The dot
      // is escaped because replaceAll takes a regex.
      String bootstrapPath = bootstrap.replaceAll("\\.","/");
      File bootstrapFile = new File(sourceMain, bootstrapPath + ".js");

      try {
        badgerfish.element("script", new FileReader(bootstrapFile));
      }
      catch (FileNotFoundException e) {
        // A missing bootstrap file does not stop the run; the logged error makes the build fail
        // after NodeJS exits.
        logger.error(e.getMessage());
      }
    }
    else {
      // Not a bootstrap, load the xml descriptor and apply the configurations.
      InputSource inputDescriptor = new InputSource();
      try {
        // For artifactId "x" and version "1.0" this reads dependencyDirectory/x-1.0/classes.xml.
        inputDescriptor.setByteStream(new FileInputStream(new File(dependencyDirectory,compilerArtifactId + "-" + compilerVersion + "/classes.xml" )));
      } catch (FileNotFoundException e) {
        // On a missing descriptor the InputSource is left without a stream, and the logged error
        // fails the build at the end.
        logger.error(e.getMessage(),e);
      }

      badgerfish = new Badgerfish(inputDescriptor, dependencyDirectory);
      badgerfish.startDocument();
      badgerfish.startElement("badgerfish");
      // config element and values
      badgerfish.startElement("config");
      badgerfish.element("sourceMain", sourceMain.getPath());
      badgerfish.element("sourceTest", sourceTest.getPath());
      badgerfish.element("outputDirectory", outputDirectory.getPath());
      badgerfish.endElement();
    }

    // Closes the badgerfish element opened in either branch; config was already closed there.
    badgerfish.endElement();
    badgerfish.endDocument();

    // create output directory if needed
    if(!outputDirectory.isDirectory()) {
      outputDirectory.mkdirs();
    }
    // Log source directories.
    Element config = badgerfish.selectElement(null, "badgerfish/config");
    // In the bootstrap branch config holds only outputDirectory, so it has no sourceMain or
    // sourceTest element.
    logger.info("Main source directory: " + badgerfish.selectText(config, "sourceMain"));
    logger.info("Test source directory: " + badgerfish.selectText(config, "sourceTest"));
    // Run the compiler
    NodeJS node = new NodeJS(badgerfish, 0);
    int status = node.waitForExitValue();
    
    logger.info("Compiling Javascript sources to: "+badgerfish.toFile().getAbsolutePath());
          

    // A nonzero exit status fails the build before the logged error count is checked.
    if (status != 0) {
      throw new MojoFailureException("NodeJS exited with status: "+ status);
    }

    // Fail the build if compilation failed.
    if (logger.getErrorCount() > 0) {
      throw new MojoExecutionException(logger.getErrorCount() + " ERRORS; " + logger.getWarnCount() + " WARNINGS");
    }
  }
}
