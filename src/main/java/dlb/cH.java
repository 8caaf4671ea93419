package dlb;

import org.objectweb.asm.Label;

/**
 * ASM's Label under its shaded name.
 */
public class cH extends Label {
}
