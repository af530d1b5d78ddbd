/*
 * Dispositivo de sonido falso (stand-in sound device) para maquinas sin tarjeta de sonido.
 * Solo lo usan las pruebas y el ejemplo; nunca entra en el jar de la libreria.
 *
 * Es un proveedor de Java Sound con un solo Mixer que ofrece lo que la libreria y JLayer llaman:
 * un SourceDataLine, un Clip y el puerto SPEAKER con un control de VOLUMEN. Las lineas consumen el
 * PCM en tiempo real y cuentan los frames, pero no se escucha nada.
 */
package SonidoFalso;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class MezcladorFalso extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Sonido Falso", "MivoZa", "Dispositivo de sonido falso", "1.0") {
    };
    private static final FloatControl VOLUMEN = new FloatControl(FloatControl.Type.VOLUME, 0f, 1f, 0.01f, -1, 1f, "") {
    };
    private static final List<Line> abiertas = new CopyOnWriteArrayList<>();
    private static final Mixer MEZCLADOR = crear(Mixer.class, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "getMaxLines":
                    return AudioSystem.NOT_SPECIFIED;
                case "isLineSupported":
                    return tipo((Line.Info) a[0]) != null;
                case "getLine":
                    Class<? extends Line> clase = tipo((Line.Info) a[0]);
                    if (clase == null) {
                        throw new IllegalArgumentException("Linea no soportada: " + a[0]);
                    }
                    return crear(clase, new Linea(clase));
                case "getSourceLines":
                    return abiertas.toArray(new Line[0]);
                default:
                    return objeto(proxy, m, a);
            }
        }
    });

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (!INFO.equals(info)) {
            throw new IllegalArgumentException("Mixer desconocido: " + info);
        }
        return MEZCLADOR;
    }

    private static Class<? extends Line> tipo(Line.Info info) {
        if (Port.Info.SPEAKER.matches(info)) {
            return Port.class;
        }
        for (Class<? extends Line> clase : new Class[]{SourceDataLine.class, Clip.class}) {
            if (clase.isAssignableFrom(info.getLineClass())) {
                return clase;
            }
        }
        return null;
    }

    private static <T> T crear(Class<T> clase, InvocationHandler h) {
        return clase.cast(Proxy.newProxyInstance(MezcladorFalso.class.getClassLoader(), new Class<?>[]{clase}, h));
    }

    /** equals() de un proxy; cualquier otro metodo, que nadie llama, falla. */
    private static Object objeto(Object proxy, Method m, Object[] a) {
        if (m.getName().equals("equals")) {
            return proxy == a[0];
        }
        throw new UnsupportedOperationException(m.toString());
    }

    /** Una linea del mixer: SourceDataLine, Clip o Port, segun su clase. */
    private static class Linea implements InvocationHandler {

        private final Class<? extends Line> clase;
        private AudioFormat formato;
        private byte[] datos = new byte[0]; // Frames de un Clip
        private volatile boolean abierta;
        private volatile boolean corriendo;
        private volatile long posicion; // Frames ya reproducidos
        private volatile float nivel;
        private Thread hilo;

        Linea(Class<? extends Line> clase) {
            this.clase = clase;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
            switch (m.getName()) {
                case "open":
                    if (a != null && a[0] instanceof AudioInputStream) {
                        leer((AudioInputStream) a[0]);
                    } else if (a != null) {
                        formato = (AudioFormat) a[0];
                    }
                    abierta = true;
                    if (clase != Port.class) {
                        abiertas.add((Line) proxy);
                    }
                    return null;
                case "close":
                    abierta = false;
                    corriendo = false;
                    abiertas.remove((Line) proxy);
                    return null;
                case "start":
                    if (corriendo) {
                        return null;
                    }
                    corriendo = true;
                    if (clase == Clip.class) {
                        hilo = new Thread(this::reproducirClip);
                        hilo.start();
                    }
                    return null;
                case "stop":
                    corriendo = false;
                    if (hilo != null) {
                        hilo.join(); // La posicion queda quieta al volver
                    }
                    return null;
                case "isRunning":
                    return corriendo;
                // Keeps consuming data even after stop(). A real SourceDataLine takes no more once
                // its buffer is full while it is stopped.
                case "write":
                    return escribir((byte[]) a[0], (Integer) a[1], (Integer) a[2]);
                // Returns at once. A real line's drain blocks until its buffered data has played;
                // here write already blocks for the play time of each chunk.
                case "drain":
                    return null;
                // Gives a peak measured in write. The JDK's own lines report
                // AudioSystem.NOT_SPECIFIED, and primerSonido depends on this value.
                case "getLevel":
                    return nivel;
                case "getFramePosition":
                    return (int) posicion;
                case "getLongFramePosition":
                    return posicion;
                case "setFramePosition":
                    posicion = (Integer) a[0];
                    return null;
                case "getMicrosecondPosition":
                    return (long) (posicion * 1e6 / formato.getFrameRate());
                case "getFrameLength":
                    return frames();
                case "getMicrosecondLength":
                    return (long) (frames() * 1e6 / formato.getFrameRate());
                case "isControlSupported":
                    return clase == Port.class && a[0] == FloatControl.Type.VOLUME;
                case "getControl":
                    if (clase == Port.class && a[0] == FloatControl.Type.VOLUME) {
                        return VOLUMEN;
                    }
                    throw new IllegalArgumentException("Control no soportado: " + a[0]);
                default:
                    return objeto(proxy, m, a);
            }
        }

        private int frames() {
            return datos.length / formato.getFrameSize();
        }

        private void leer(AudioInputStream entrada) throws Exception {
            formato = entrada.getFormat();
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int leidos;
            while ((leidos = entrada.read(buffer)) != -1) {
                salida.write(buffer, 0, leidos);
            }
            datos = salida.toByteArray();
        }

        /** Consume los bytes a la velocidad real del formato, bloqueando, y mide su nivel. */
        private int escribir(byte[] b, int desde, int largo) throws InterruptedException {
            float pico = 0;
            int bytes = formato.getSampleSizeInBits() / 8;
            for (int i = desde; bytes == 2 && i + 1 < desde + largo; i += 2) {
                int muestra = formato.isBigEndian() ? (b[i] << 8) | (b[i + 1] & 0xff) : (b[i + 1] << 8) | (b[i] & 0xff);
                pico = Math.max(pico, Math.abs(muestra) / 32768f);
            }
            nivel = pico;
            long frames = largo / formato.getFrameSize();
            long fin = System.nanoTime() + (long) (frames * 1e9 / formato.getFrameRate());
            while (abierta && System.nanoTime() < fin) {
                Thread.sleep(5);
            }
            posicion += frames;
            return largo;
        }

        /** Avanza la posicion del Clip en tiempo real hasta su final o hasta stop(). */
        private void reproducirClip() {
            long inicio = posicion;
            long antes = System.nanoTime();
            while (corriendo && posicion < frames()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    return;
                }
                posicion = Math.min(frames(), inicio + (long) ((System.nanoTime() - antes) * formato.getFrameRate() / 1e9));
            }
            corriendo = false;
        }
    }
}
