/*
 * Starts the example host (not the host client's code): Equinox through EclipseStarter with every
 * bundle on the class path and on the command line, a generated wrapper bundle for batik-css, and
 * the settings of host.properties (a system property of the same name wins).
 */
package stubs.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Launcher {

	public static void main(String[] args) throws Exception {
		launch("host.stubs.app", args);
		System.exit(0);
	}

	/** Runs the application in the platform and returns its result. */
	public static Object launch(String application, String... bundles) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = Launcher.class.getResourceAsStream("/host.properties")) {
			settings.load(in);
		}
		for (String name : settings.stringPropertyNames())
			if (System.getProperty(name) == null)
				System.setProperty(name, settings.getProperty(name));
		File area = new File(System.getProperty("host.area")).getAbsoluteFile();
		List<String> paths = new ArrayList<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		paths.addAll(Arrays.asList(bundles));
		StringBuilder list = new StringBuilder("reference:file:" + batikWrapper(paths, new File(area, "batik")));
		for (String path : paths) {
			Manifest manifest = manifest(new File(path));
			String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi"))
				continue;
			list.append(",reference:file:").append(new File(path).getAbsolutePath());
			if (name.matches("(org.apache.felix.scr|org.eclipse.equinox.event|org.eclipse.core.runtime)(;.*)?"))
				list.append("@start");
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", list.toString());
		properties.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		properties.put("osgi.instance.area", new File(area, "instance").toURI().toString());
		properties.put("osgi.install.area", area.toURI().toString());
		properties.put("osgi.clean", "true");
		properties.put("eclipse.application", application);
		EclipseStarter.setInitialProperties(properties);
		return EclipseStarter.run(new String[0], null);
	}

	private static Manifest manifest(File file) throws IOException {
		if (file.isDirectory()) {
			File mf = new File(file, "META-INF/MANIFEST.MF");
			if (!mf.isFile())
				return null;
			try (InputStream in = new FileInputStream(mf)) {
				return new Manifest(in);
			}
		}
		if (!file.getName().endsWith(".jar"))
			return null;
		try (JarFile jar = new JarFile(file)) {
			return jar.getManifest();
		}
	}

	/** A directory bundle org.apache.batik.css whose class path is the plain batik jars, exporting their packages. */
	private static File batikWrapper(List<String> paths, File dir) throws IOException {
		List<String> jars = new ArrayList<>();
		Set<String> packages = new TreeSet<>();
		for (String path : paths) {
			if (!new File(path).getName().matches("(batik-|xmlgraphics-commons|xml-apis-ext).*\\.jar"))
				continue;
			jars.add("external:" + new File(path).getAbsolutePath());
			try (JarFile jar = new JarFile(path)) {
				jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && n.contains("/"))
						.forEach(n -> packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.')));
			}
		}
		StringBuilder exports = new StringBuilder();
		for (String p : packages)
			exports.append(exports.length() == 0 ? "" : ",").append(p).append(p.startsWith("org.w3c.css.sac") ? ";version=1.3.0" : "");
		Manifest manifest = new Manifest();
		Attributes a = manifest.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "org.apache.batik.css");
		a.putValue("Bundle-Version", "1.17.0");
		a.putValue("Bundle-ClassPath", String.join(",", jars));
		a.putValue("Export-Package", exports.toString());
		a.putValue("DynamicImport-Package", "*");
		new File(dir, "META-INF").mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "META-INF/MANIFEST.MF"))) {
			manifest.write(out);
		}
		return dir;
	}
}
