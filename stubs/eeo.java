// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the options, loaded from and saved to options.txt.
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Properties;

public class eeo {
	public boolean af;
	public boolean ab;
	public String graphicsMode = "fancy";
	private final File file;

	eeo(File file) {
		this.file = file;
	}

	public void a() {
		Properties values = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		String mode = values.getProperty("graphicsMode");
		if (mode != null)
			graphicsMode = mode;
	}

	public void b() {
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			out.print("version:");
			out.println(3120);
			out.print("graphicsMode:");
			out.println(graphicsMode);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
