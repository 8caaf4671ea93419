package unnamed;

import net.belrivex.Keybind;

/**
 * Exposes eet as a Keybind by delegating consumeClick to f() and isDown to d().
 */
public class XRayKeybindingClass extends eet implements Keybind {
    public XRayKeybindingClass(String translationKey, int code, String category) {
        super(translationKey, code, category);
    }

    @Override
    public boolean consumeClick() {
        return f();
    }

    @Override
    public boolean isDown() {
        return d();
    }
}
