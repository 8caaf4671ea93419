import net.belrivex.ButtonInput;

/**
 * Exposes eet as a ButtonInput by delegating consumeClick to f() and isDown to d().
 */
public class XRayKeybindingClass extends eet implements ButtonInput {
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
