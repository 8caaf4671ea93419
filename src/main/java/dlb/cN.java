package dlb;

import org.objectweb.asm.Opcodes;

/**
 * ASM's Opcodes under its shaded name.
 */
public interface cN extends Opcodes {
}
