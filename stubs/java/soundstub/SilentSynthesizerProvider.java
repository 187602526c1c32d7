/*
 * Stand-in for the sound device, which these machines lack: offers SilentSynthesizer to
 * javax.sound.midi. Chosen with -Djavax.sound.midi.Synthesizer=soundstub.SilentSynthesizerProvider.
 * Not part of the MIDlet suite.
 */
package soundstub;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class SilentSynthesizerProvider extends MidiDeviceProvider {

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] { SilentSynthesizer.INFO };
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info != SilentSynthesizer.INFO) {
            throw new IllegalArgumentException("not this provider's device: " + info);
        }
        return new SilentSynthesizer();
    }
}
