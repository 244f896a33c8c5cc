package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

/**
 * ttsReadyCallback: reading aloud is ready. Callers pass the method name ("ttsReadyCallback").
 */
public class TtsReadyCallback extends ModelSdkBase {

    public TtsReadyCallback(String method) {
        super(method);
    }
}
