package MivoZa.Platillos;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.After;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Los trabajos de reproduccion, en DiscoOne y en DiscoAux, con el dispositivo de sonido falso de stubs/.
 * cancion.mp3 dura 4 s: 2 s de silencio y 2 s de tono; sinetiqueta.mp3 es 1 s de tono.
 */
@RunWith(Parameterized.class)
public class DiscoTest {

    @Parameterized.Parameters(name = "{index}")
    public static Object[][] discos() {
        // Cada reproductor se une una vez a su barra y su etiqueta, como en un formulario
        DiscoOne one = new DiscoOne();
        DiscoAux aux = new DiscoAux();
        JProgressBar barraOne = new JProgressBar();
        JProgressBar barraAux = new JProgressBar();
        JLabel tiempoOne = new JLabel();
        JLabel tiempoAux = new JLabel();
        one.getTimeRun(barraOne);
        one.getProgressLabel(tiempoOne);
        aux.getTimeRun(barraAux);
        aux.getProgressLabel(tiempoAux);
        // Each player and its bar are shared by every test in its run, so @After has to stop
        // playback before the next test starts.
        return new Object[][]{{one, barraOne, tiempoOne}, {aux, barraAux, tiempoAux}};
    }

    /**
     * Typed as Object because DiscoOne and DiscoAux are driven only by method name, through
     * llamar.
     */
    private final Object disco;
    private final JProgressBar barra;
    private final JLabel tiempo;

    public DiscoTest(Object disco, JProgressBar barra, JLabel tiempo) {
        this.disco = disco;
        this.barra = barra;
        this.tiempo = tiempo;
    }

    /** Llama al metodo publico de ese nombre del reproductor, como lo haria un formulario. */
    private Object llamar(String nombre, Object... args) throws Exception {
        // Takes the first public method with that name and argument count, in getMethods order.
        // Boxed arguments such as 0.3f or 1 are unboxed by invoke.
        for (Method m : disco.getClass().getMethods()) {
            if (m.getName().equals(nombre) && m.getParameterCount() == args.length) {
                return m.invoke(disco, args);
            }
        }
        throw new NoSuchMethodException(nombre);
    }

    private void play(String recurso) throws Exception {
        // The byte[] from getBytes is not an Object[], so it reaches PlayMP3 or PlayWAV as one
        // argument.
        llamar(recurso.endsWith(".mp3") ? "PlayMP3" : "PlayWAV", llamar("getBytes", ruta(recurso)));
    }

    /** Las lineas abiertas en el dispositivo: lo que esta sonando. */
    public static <T> List<T> lineas(Class<T> tipo) {
        List<T> abiertas = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            for (Line linea : AudioSystem.getMixer(info).getSourceLines()) {
                if (tipo.isInstance(linea)) {
                    abiertas.add(tipo.cast(linea));
                }
            }
        }
        return abiertas;
    }

    /** Frame de la linea nueva en el que llega el primer sonido que no es silencio. */
    public static long primerSonido() throws InterruptedException {
        // Polls 600 times at 5 ms, about 3 s in all. Only the line opened last counts, and its
        // level must be above 0.1.
        for (int i = 0; i < 600; i++) {
            List<SourceDataLine> abiertas = lineas(SourceDataLine.class);
            if (!abiertas.isEmpty() && abiertas.get(abiertas.size() - 1).getLevel() > 0.1f) {
                return abiertas.get(abiertas.size() - 1).getLongFramePosition();
            }
            Thread.sleep(5);
        }
        throw new AssertionError("No llego ningun sonido");
    }

    public static float volumen() throws Exception {
        Port parlante = (Port) AudioSystem.getLine(Port.Info.SPEAKER);
        parlante.open();
        float valor = ((FloatControl) parlante.getControl(FloatControl.Type.VOLUME)).getValue();
        parlante.close();
        return valor;
    }

    private static boolean suena() {
        for (SourceDataLine linea : lineas(SourceDataLine.class)) {
            if (linea.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @After
    public void parar() throws Exception {
        llamar("stop");
        Thread.sleep(1500); // Los hilos de progreso ven time en false y terminan
    }

    @Test
    public void mp3MueveBarraYTiempoHastaElFinal() throws Exception {
        play("cancion.mp3");
        // 2.5 s into the 4 s song the tone is playing, and the clock shows 1 or 2 seconds.
        Thread.sleep(2500);
        assertTrue(suena());
        int valor = barra.getValue();
        assertTrue("barra " + valor, valor > 0 && valor < 100);
        assertTrue(tiempo.getText(), tiempo.getText().matches("00:0:[12]"));
        // At 5.5 s the song has ended, and the bar must stop at 100, not short of it.
        Thread.sleep(3000);
        assertFalse(suena());
        assertEquals(100, barra.getValue());
    }

    private static Clip ultimoClip() {
        List<Clip> clips = lineas(Clip.class);
        return clips.get(clips.size() - 1);
    }

    @Test
    public void wavSuenaYMueveBarraHastaElFinal() throws Exception {
        // 1.2 s into a 2 s clip the label shows "00:0:1".
        play("cancion.wav"); // 2 s
        Thread.sleep(1200);
        Clip clip = ultimoClip();
        assertTrue(clip.isRunning());
        int valor = barra.getValue();
        assertTrue("barra " + valor, valor > 0 && valor < 100);
        assertEquals("00:0:1", tiempo.getText());
        Thread.sleep(2000);
        assertFalse(clip.isRunning());
        assertEquals(clip.getFrameLength(), clip.getFramePosition());
        assertEquals(100, barra.getValue());
        play("cancion.wav"); // El WAV siguiente cierra el Clip anterior
        assertFalse(lineas(Clip.class).contains(clip));
    }

    @Test
    public void wavContinuarTrasPausaYTrasStop() throws Exception {
        play("cancion.wav");
        Thread.sleep(700);
        llamar("pause");
        Clip clip = ultimoClip();
        int pausado = clip.getFramePosition();
        assertFalse(clip.isRunning());
        llamar("continuar");
        Thread.sleep(200);
        assertTrue(clip.isRunning());
        // Above the paused frame shows playback resumed. Below +4000 frames shows it did not jump
        // ahead.
        assertTrue(pausado + " -> " + clip.getFramePosition(), clip.getFramePosition() > pausado && clip.getFramePosition() < pausado + 4000);
        llamar("stop");
        llamar("continuar");
        Thread.sleep(200);
        assertTrue(clip.isRunning());
        // After stop, continuar restarts from the first frame.
        assertTrue("desde " + clip.getFramePosition(), clip.getFramePosition() < 4000);
    }

    @Test
    public void otroReproductorTrasUnWavTocaSuMp3() throws Exception {
        play("sinetiqueta.mp3");
        Thread.sleep(300);
        play("cancion.wav");
        // newInstance needs a public no-argument constructor on both players.
        Object otro = disco.getClass().newInstance(); // Un formulario que crea otro reproductor
        disco.getClass().getMethod("PlayMP3", byte[].class).invoke(otro, llamar("getBytes", ruta("cancion.mp3")));
        Thread.sleep(1000);
        assertTrue(suena());
    }

    @Test
    public void pausaDetieneYContinuarSigueDesdeAhi() throws Exception {
        play("cancion.mp3");
        Thread.sleep(1500);
        llamar("pause");
        Thread.sleep(1200);
        int pausado = barra.getValue();
        assertFalse(suena());
        Thread.sleep(1200);
        assertEquals(pausado, barra.getValue());
        llamar("continuar");
        Thread.sleep(1200);
        assertTrue(suena());
        int valor = barra.getValue();
        // 1.2 s of a 4 s song is 30 points. The bound of 45 rules out counting the 2.4 s spent
        // paused, which would add 60 points.
        assertTrue(pausado + " -> " + valor, valor > pausado && valor < pausado + 45);
    }

    @Test
    public void stopTerminaYContinuarEmpiezaDeNuevo() throws Exception {
        play("cancion.mp3");
        Thread.sleep(3000);
        llamar("stop");
        Thread.sleep(300);
        assertFalse(suena());
        llamar("continuar");
        Thread.sleep(1500);
        assertTrue(suena());
        int valor = barra.getValue();
        // Stopped at 3 s (75 %), then 1.5 s from the start is about 37 %. Staying under 60 proves
        // that playback restarted.
        assertTrue("barra " + valor, valor > 0 && valor < 60);
    }

    @Test
    public void repetirVuelveATocarSoloConUno() throws Exception {
        llamar("repetir", 0);
        play("sinetiqueta.mp3");
        // sinetiqueta lasts 1 s, so at 2.5 s it is silent unless repeat is on.
        Thread.sleep(2500);
        assertFalse(suena());
        llamar("repetir", 1);
        play("sinetiqueta.mp3");
        Thread.sleep(2500);
        assertTrue(suena());
        llamar("repetir", 0);
    }

    @Test
    public void equalizadorSeVeSoloMientrasSuena() throws Exception {
        JLabel eq = new JLabel();
        eq.setSize(60, 30);
        // Modes 1 and 2 give an icon the size of the label, 60 x 30. Mode 3 keeps the previous
        // icon, and the label stays hidden until something plays.
        for (int i = 1; i <= 2; i++) {
            llamar("equalizador", eq, i);
            assertEquals(60, eq.getIcon().getIconWidth());
            assertEquals(30, eq.getIcon().getIconHeight());
        }
        Icon icono = eq.getIcon();
        llamar("equalizador", eq, 3);
        assertSame(icono, eq.getIcon());
        assertFalse(eq.isVisible());
        play("cancion.mp3");
        Thread.sleep(500);
        assertTrue(eq.isVisible());
        llamar("pause");
        assertFalse(eq.isVisible());
        llamar("continuar");
        Thread.sleep(500);
        assertTrue(eq.isVisible());
        llamar("stop");
        assertFalse(eq.isVisible());
    }

    private String ruta(String recurso) {
        return getClass().getResource("/" + recurso).getPath();
    }

    @Test
    public void generoDeUnArchivo() throws Exception {
        assertEquals("Rock", llamar("getMetaDatos", ruta("cancion.mp3")));
        assertEquals("Default", llamar("getMetaDatos", ruta("sinetiqueta.mp3")));
        // Files with no genre tag, and WAV files, give "Default".
        assertEquals("Default", llamar("getMetaDatos", ruta("cancion.wav")));
    }

    @Test
    public void duracionMP3ConComaDecimalYWavDeNoventaMinutos() throws Exception {
        Locale antes = Locale.getDefault();
        // Under es_ES, numbers formatted with the default locale use a decimal comma. The MP3
        // duration must still come out as 0:0:4.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            assertEquals("0:0:4", llamar("duracionMP3", ruta("cancion.mp3")));
        } finally {
            Locale.setDefault(antes);
        }
        File wav = File.createTempFile("noventa", ".wav");
        wav.deleteOnExit();
        // 5400 s x 50 Hz = 270000 frames. At 8-bit mono each frame is one byte. 5400 s must show
        // as 1:30:0, with the hours carried.
        int frames = 5400 * 50; // 90 minutos a 50 Hz
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), new AudioFormat(50, 8, 1, true, false), frames),
                AudioFileFormat.Type.WAVE, wav);
        assertEquals("1:30:0", llamar("duracionWav", wav.getPath()));
    }

    @Test
    public void duracionWavNoSeLlevaElClipQueSuena() throws Exception {
        play("cancion.wav");
        Thread.sleep(300);
        Clip clip = ultimoClip();
        // Measuring a WAV while one is playing must not take over the playing Clip, so stop must
        // still halt it.
        assertEquals("0:0:2", llamar("duracionWav", ruta("cancion.wav")));
        llamar("stop");
        assertFalse(clip.isRunning());
    }

    @Test
    public void guardarLosBytes() throws Exception {
        byte[] bytes = (byte[]) llamar("getBytes", ruta("sinetiqueta.mp3"));
        File copia = File.createTempFile("copia", ".mp3");
        copia.deleteOnExit();
        assertEquals(true, llamar("saveLocal", bytes, copia.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(copia.toPath()));
        // A folder that does not exist gives false, not an exception.
        assertEquals(false, llamar("saveLocal", bytes, new File(copia.getParent(), "no/existe.mp3").getPath()));
    }

    @Test
    public void volumenQuedaEnElParlante() throws Exception {
        llamar("setVolumen", 0.3f);
        assertEquals(0.3f, volumen(), 0.001f);
    }

    @Test
    public void adelantarTocaDesdeEsePunto() throws Exception {
        play("cancion.mp3");
        Thread.sleep(300);
        llamar("getAdelantar", 60); // 2.4 s: ya es el tono, no el silencio del comienzo
        assertTrue(primerSonido() < 8000);
        Thread.sleep(1000);
        int valor = barra.getValue();
        assertTrue("barra " + valor, valor >= 60 && valor < 100);
    }

    @Test
    public void pausaAdelantarYContinuarTocaUnSoloReproductor() throws Exception {
        play("cancion.mp3");
        Thread.sleep(1000);
        llamar("pause");
        llamar("getAdelantar", 30); // Como un clic en la barra
        Thread.sleep(300);
        llamar("continuar");
        Thread.sleep(500);
        // Seeking while paused and then continuing must leave only one line open, not the old one
        // plus a new one.
        assertEquals(1, lineas(SourceDataLine.class).size());
        llamar("stop");
        Thread.sleep(300);
        assertFalse(suena());
    }
}
