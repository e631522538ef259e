/*
 * Supplies the sound system with one fake mixer as a MixerProvider. Every line asked of it is one
 * shared proxy clip that only counts calls to start. Other calls get neutral default answers.
 */
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The test machine has no sound device, so this mixer stands in for one: its clips count each
 * sound that the game starts.
 */
public class TestMixer extends MixerProvider {

    /**
     * Volatile, so a test reading the count sees increments made on the thread that starts a clip.
     */
    static volatile int started = 0;

    /**
     * An anonymous subclass is needed because the Mixer.Info constructor is protected.
     */
    static final Mixer.Info INFO = new Mixer.Info("test", "test", "counts started clips", "1") {
    };

    /**
     * Boolean "is" queries answer true, such as isOpen, except isRunning and isActive; numbers
     * answer zero, and objects and void null.
     */
    static Object answer(String method, Class<?> type) {
        if (type == boolean.class) {
            return method.startsWith("is") && !method.equals("isRunning") && !method.equals("isActive");
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    /**
     * One clip serves every getLine call, so all sounds add to the same count.
     */
    static final Clip CLIP = (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] {Clip.class},
            (proxy, method, args) -> {
                if (method.getName().equals("start")) {
                    started++;
                }
                return answer(method.getName(), method.getReturnType());
            });

    static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getMixerInfo":
                        return INFO;
                    case "getLine":
                        return CLIP;
                    case "getSourceLineInfo":
                    case "getTargetLineInfo":
                        return new javax.sound.sampled.Line.Info[0];
                    case "getSourceLines":
                    case "getTargetLines":
                        return new javax.sound.sampled.Line[0];
                    // Object methods also reach the handler; otherwise equals would fall to answer
                    // and be false even for itself.
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return 1;
                    default:
                        return answer(method.getName(), method.getReturnType());
                }
            });

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Ignores the requested info and returns the single mixer.
     */
    public Mixer getMixer(Mixer.Info info) {
        return MIXER;
    }
}
