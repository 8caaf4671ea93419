/*
 * Finds the game version by reading the raw class-file bytes of a class named v, either from the
 * running class path or from a given jar. It walks the constant pool and returns the first UTF-8
 * constant that looks like a version, either bare or after "Minecraft ". normalizeVersion then
 * folds some patch releases onto another version, and xrayClassName builds a class name from the
 * result.
 */
package net.belrivex.loader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class VersionDetector {
	public static final List<String> SUPPORTED_VERSIONS = Collections.unmodifiableList(Arrays.asList("1.19"));
	private static final Pattern VERSION_PATTERN = Pattern.compile("[1-9]+\\.[0-9]+(\\.[0-9]+)?");
	private static final Pattern MINECRAFT_VERSION_PATTERN = Pattern.compile("Minecraft [1-9]+\\.[0-9]+(\\.[0-9]+)?");

  /**
   * Tries the system class loader, then this class's loader, then the thread's context loader, and
   * stops at the first one that finds v.class. It returns an empty string only when none of them
   * does; if the class is found but holds no version, the reader's IOException propagates.
   */
  public static String detectVersion() throws IOException {
    InputStream in;
    if (((in = ClassLoader.getSystemResourceAsStream("v.class")) != null) || ((in = VersionDetector.class.getResourceAsStream("/v.class")) != null) || ((in = Thread.currentThread().getContextClassLoader().getResourceAsStream("v.class")) != null))
    {
      try (InputStream stream = in)
      {
        return readVersionFromStream(stream);
      }
    }
    return "";
  }
  
  public static String detectVersionFromJar(File file) throws IOException {
    try (JarFile jar = new JarFile(file, false))
    {
      JarEntry entry;
      if ((entry = jar.getJarEntry("v.class")) != null)
      {
        return readVersionFromStream(jar.getInputStream(entry));
      }
      return "";
    }
  }
  
  private static String readVersionFromStream(InputStream inputStream) throws IOException {
    DataInputStream in = new DataInputStream(inputStream);
    if (in.readInt() != 0xCAFEBABE) {
      throw new IOException("invalid magic number in file header");
    }
    in.readUnsignedShort();
    in.readUnsignedShort();
    
    // Pool entries are numbered 1 to count - 1, so a count of 1 means an empty pool and goes
    // straight to the exception.
    int count = in.readUnsignedShort();
    for (int i = 1; i < count; i++) {
      // The tag byte decides how many payload bytes to consume, so the next read lands on the
      // following tag.
      switch (in.read()) {
      case 1: 
        String str = in.readUTF();
        if (VERSION_PATTERN.matcher(str).matches())
          return str;
        if (MINECRAFT_VERSION_PATTERN.matcher(str).matches()) {
			// "Minecraft " is 10 characters long, so "Minecraft 1.19.2" yields "1.19.2".
			return str.substring(10);
        }
        break;
      case 7: 
      case 8: 
      case 16: 
        in.skipBytes(2);
        break;
      case 5: 
      case 6: 
        // A long or double takes two pool slots.
        in.skipBytes(8);
        i++;
        break;
      case 3: 
      case 4: 
      case 9: 
      case 10: 
      case 11: 
      case 12: 
      case 15: 
      case 18: 
        in.skipBytes(4);
      }
      
    }
    throw new IOException("pattern not found");
  }
  
  /**
   * Any string not listed is returned unchanged; for example "1.8.7" gives "1.8.4" and "1.19"
   * stays "1.19".
   */
  public static String normalizeVersion(String v)
  {
    switch (v) {
      case "1.11.1":
          return "1.11.2";

	  case "1.10.1":
      case "1.10.2":
          return "1.10";

	  case "1.9.2":
          return "1.9.1";
      case "1.9.3":
          return "1.9.4";

		case "1.8.5":
      	case "1.8.6":
      	case "1.8.7":
      	case "1.8.8":
			case "1.8.9":
		return "1.8.4";
	case "1.8.3":
		return "1.8.2";
    }
    return v;
  }

  /**
   * The mod's class for a game version: dots are stripped from the normalized version, e.g. 1.19
   * gives "XRay119" and 1.8.9 gives "XRay184".
   */
  public static String xrayClassName(String version)
  {
    return "XRay" + normalizeVersion(version).replaceAll("\\.", "");
  }
}
