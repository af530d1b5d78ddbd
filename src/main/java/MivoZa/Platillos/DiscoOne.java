package MivoZa.Platillos;

import MivoZa.errorNullPointerException.Exceptions;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class DiscoOne {

    public DiscoOne() {

    }

    private static JLabel lblEqualizador = null;
    private Clip sonido = null;
    private static boolean enableWav = false;
    /**
     * Atributo para Crear el Byte del Audio MP3
     */
    private static ByteArrayInputStream musicaBytes;
    /**
     * Mantiene el control del Audio si este es pausado.
     */
    private static boolean ControlSonido = false;
    private static boolean ControlSonidoNull = true;
    /**
     * Objeto para Crear El Reproductor.
     */
    private static Player player;
    private static long pausePosicion;
    private static long mp3TamañoTotal;
    private static byte[] musica;
    private static int repetir;
    private static boolean controlStop;
    private static long bytesAdelantar;
    private JProgressBar progress = null;
    private JLabel lblTiempo = null;
    private static boolean time;
    private static long contadorBytes;
    private static int segundos = 0;
    private static int minutos = 0;
    private static int porcentaje;

    /**
     * Modificar Volumen del Equipo.
     *
     * @param volumenFloat
     */
    public void setVolumen(float volumenFloat) {
        try {
            Mixer.Info[] infos = AudioSystem.getMixerInfo(); // Obtenemos la informacion de todos los dispositivos disponibles en el sistema
            for (Mixer.Info info : infos) { // Bucle para obtener todos los componentes
                Mixer mixer = AudioSystem.getMixer(info); // Realizamos la instancia al mezclador
                if (mixer.isLineSupported(Port.Info.SPEAKER)) { // Obtengo las lineas de audio adecuadas para el dispositivo
                    Port port = (Port) mixer.getLine(Port.Info.SPEAKER); // Realizamos la instancia a la linea de audio de salida del dispositivo
                    port.open(); // Abrimos el puerto FLoat(0.0 a 1.0)
                    if (port.isControlSupported(FloatControl.Type.VOLUME)) { // Selecionamos el control de Flotante de Volumen
                        FloatControl volume = (FloatControl) port.getControl(FloatControl.Type.VOLUME); // Instranciamos el control de volumen
                        volume.setValue(volumenFloat); // Agregamos el volumen a partir de un flotante 
                    }
                    port.close(); // Cerramos  el puerto.
                }
            }
        } catch (Exception e) { // En caso de dicha excepción mandamos un mensaje
            JOptionPane.showMessageDialog(null, "Algo malo sucedio :(\n" + e);
        }
    }

    /**
     * Asignar la etiqueta donde se muestra el tiempo del Audio.
     *
     * @param jlabel
     */
    public void getProgressLabel(JLabel jlabel) {
        lblTiempo = jlabel;
    }

    /**
     * Obtenemos el progreso de tiempo del Audio.
     *
     * @param objProgress
     */
    public void getTimeRun(Object objProgress) {
        // En caso de que se haya instanciado un JProgressBar en este caso si es Opcional como parametro
        // tendremos que definirlo para evitar un error NullPointerExcetion.
        if (objProgress instanceof JProgressBar) {
            this.progress = (JProgressBar) objProgress;
        }
        // En caso de que progress sea nulo entonces se retornara y se anulara el procedimiento.
        if (progress == null) {
            return;
        }
        segundos = 0;
        minutos = 0;
        new Thread() { // Crear hilo para el calculo del progreso del sonido
            @Override
            public void run() {
                // The loop runs while the static flag time is true; stop() clears it and a
                // complete read of the stream ends it at 100%, so one thread per playback keeps
                // updating until one of those happens.
                while (time) {
                    // Progress is the share of the MP3 byte array already consumed by the player:
                    // with 400000 bytes in total and 100000 still available, contadorBytes is
                    // 300000 and porcentaje is 300000 * 100 / 400000 = 75. A WAV counts the frames
                    // its Clip has played instead.
                    contadorBytes = enableWav ? sonido.getFramePosition() : mp3TamañoTotal - musicaBytes.available();
                    // The multiplication by 100L is done in long before the division so that
                    // integer division does not truncate every value below the total to zero.
                    porcentaje = (int) (contadorBytes * 100L / mp3TamañoTotal);
                    progress.setValue(porcentaje);
                    try {
                        // The clock counts one second per loop pass while the audio is not paused,
                        // instead of reading the audio position, so the shown time reflects wall
                        // time spent playing in this loop, not bytes decoded.
                        Thread.sleep(1000);
                        if (ControlSonido) { // Agregar segundos, salvo en pausa
                            segundos++;
                        }
                        if (segundos == 60) { // En caso de que llege a 60 Reiniciara los segundos y aumentara a minutos
                            segundos = 0;
                            minutos++;
                        }
                        if (lblTiempo != null) {
                            // The label is built as "00:m:s" with no zero padding, so one minute
                            // and five seconds shows as 00:1:5.
                            lblTiempo.setText("00:" + minutos + ":" + segundos);
                        }
                    } catch (InterruptedException ex) { // Se cachara la exception de forma noformal
                        ex.getStackTrace();
                    }
                    if (porcentaje == 100) { // En caso de que el porcentaje haya llegado al 100% se resetaran todos los parametros.
                        time = false;
                        porcentaje = 0;
                        contadorBytes = 0;
                        segundos = 0;
                        minutos = 0;
                    }
                }
            }
        }.start(); // Inicializar el hilo.
    }

    /**
     * Adelantar el tiempo del Audio. - No tiene Validación.
     *
     * @param val
     */
    public void getAdelantar(int val) {
        // Seeking needs a loaded MP3; ControlSonidoNull stays true until PlayMP3 or PlayWAV has
        // run at least once.
        if (Exceptions.errorNullPointer(ControlSonidoNull)) { // Mandar un mensaje en caso de que ControlSonidoNull se encuentra en un estado true.
            return;
        }
        // The percentage from the progress bar is turned into a byte offset: with 400000 bytes and
        // val 25, 400000 * 25 = 10000000, then times 0.01 gives 100000 bytes to skip.
        bytesAdelantar = mp3TamañoTotal * val; // Obtenemos el valor en bytes a partir del porcentaje de la barra de progreso.
        // The compound assignment casts the double result back to long, dropping any fraction of a
        // byte.
        bytesAdelantar *= 0.01; // Calcular el valor en porcentaje.
        try {
            player.close(); // Cerrar el Player.
            musicaBytes = new ByteArrayInputStream(musica); // Realizar la instancia al Objeto ByteArrayInputStream.
            // Skipping starts from byte zero of the fresh stream, so the offset is absolute within
            // the file, not relative to the current position. It comes before the Player is built,
            // because the Player reads 8192 bytes ahead as soon as it exists.
            musicaBytes.skip(bytesAdelantar); // Saltar los bytes hasta la nueva posicion
            player = new Player(musicaBytes); // Crear nueva Instancia al reproductor
            ControlSonido = true;
            time = true;
        } catch (Exception ex) {  // Se cachara la exception de forma noformal.
            ex.getStackTrace();
        }
        new Thread() { // Crear hilo para reproductor del Audio
            @Override
            public void run() {
                try {
                    ShowEqualizador(); // Mostar Equalizador.
                    player.play(); // Iniciar sonido.
                    HideEqualizador(); // Ocutar Equalizador.
                    // The single & evaluates both operands; playback restarts from the beginning
                    // only when the player reached the end and repetir is exactly 1.
                    if (player.isComplete() & repetir == 1) { // En caso de que el sonido se haya finalizado y repetir sea igual a 1 se reproducirar el audio de nuevo
                        PlayMP3(musica);
                    }
                } catch (JavaLayerException ex) {
                    ex.getStackTrace();
                }
            }
        }.start(); // Inicializar el hilo.
    }

    /**
     * Parar un audio.
     */
    public void stop() {
        // Either player must exist; enableWav then decides which one is closed, so stop() after a
        // WAV uses the Clip and after an MP3 uses the Player.
        if (player != null || sonido != null) {
            time = false;
            ControlSonido = false;
            pausePosicion = 0;
            // Resetting the total to zero means continuar() skips mp3TamañoTotal - pausePosicion =
            // 0 bytes and replays from the start.
            mp3TamañoTotal = 0;
            // controlStop set to true tells continuar() that the next start comes after a full
            // stop, so it must re-read the total size and restart the progress thread.
            controlStop = true;
            HideEqualizador();
            if (enableWav == false && player != null) {
                player.close();
            } else if (sonido != null) {
                sonido.stop();
            }
        }
    }

    /**
     * Pausar un Audio.
     */
    public void pause() {
        if (player != null || sonido != null) {
            ControlSonido = false;
            // The number of bytes not yet read is saved, so continuar() can skip total minus
            // remaining: with 400000 total and 150000 remaining it resumes at byte 250000.
            pausePosicion = musicaBytes.available();
            controlStop = false;
            HideEqualizador();
            if (enableWav == false && player != null) {
                // JLayer's Player has no pause, so pausing closes it and resuming builds a new
                // Player over a new stream at the saved offset.
                player.close();
            } else if (sonido != null) {
                sonido.stop();
            }
        }
    }

    /**
     * Repetir la Reproduccion de un Audio.
     *
     * @param r
     */
    public void repetir(int r) {
        repetir = r;
    }

    /**
     * Continuar con la Reproduccion de un Audio.
     *
     */
    public void continuar() {
        if (Exceptions.errorNullPointer(ControlSonidoNull)) { // Mandar un mensaje en caso de que ControlSonidoNull se encuentra en un estado true.
            return;
        }
        // ControlSonido prevents a second call from starting another playback thread while one is
        // already running.
        if (ControlSonido == false) {
            ControlSonido = true;
            try {
                musicaBytes = new ByteArrayInputStream(musica); // Realizar instancia al Objeto ByteArrayInputStream
                // A ByteArrayInputStream skip is bounded by the remaining bytes, so an offset past
                // the end leaves the stream empty instead of failing.
                musicaBytes.skip(mp3TamañoTotal - pausePosicion); // Cargar a partir del mp3TamañoTotal y la pausePosicion
                time = true;
                if (controlStop == true) {
                    // After a stop the stream is fully available here, so the total is taken again
                    // and the timer restarted from zero.
                    if (enableWav) { // Un WAV vuelve al inicio de su Clip
                        sonido.setFramePosition(0);
                        mp3TamañoTotal = sonido.getFrameLength();
                    } else {
                        mp3TamañoTotal = musicaBytes.available();
                    }
                    getTimeRun(progress);
                }
                if (enableWav) { // Un WAV sigue en su Clip desde donde se detuvo
                    sonido.start();
                    ShowEqualizador();
                    return;
                }
                player = new Player(musicaBytes); // Crea nueva Instancia al reproductor
            } catch (Exception ex) { // Se cachara la exception.
                ex.getStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        ShowEqualizador(); // Mostar Equalizador.
                        player.play(); // Inicializar Sonido.
                        HideEqualizador(); // Ocultar Equalizador.
                        if (player.isComplete() & repetir == 1) {
                            PlayMP3(musica);
                        }
                    } catch (JavaLayerException ex) {
                        ex.getStackTrace();
                    }
                }
            }.start(); // inicializar hilo
        }
    }

    /**
     * Reproducir un Audio en este caso MP3
     *
     * @param music
     *
     */
    public void PlayMP3(byte[] music) {
        try {
            if (sonido != null) {
                // A running WAV Clip is stopped first because stop() below only closes the Player
                // when enableWav is false.
                sonido.stop();
            }
            stop();
            // The one-second pause lets the previous playback thread and progress thread see the
            // reset flags and end before the static fields are replaced.
            Thread.sleep(1000);
            enableWav = false;
            ControlSonido = true;
            ControlSonidoNull = false;
            musicaBytes = new ByteArrayInputStream(music); // Realizar instancia al Objeto ByteArrayInputStream
            // The total is read right after wrapping the array, before the Player reads ahead, so
            // it equals music.length and serves as the 100% mark for progress and seeking.
            mp3TamañoTotal = musicaBytes.available(); // Obtener bytes disponibles del archivo
            player = new Player(musicaBytes); // Crea nueva Instancia al reproductor
            time = true;
            // The array is kept so that seek, resume and repeat can build new streams over the
            // same bytes.
            musica = music;
            getTimeRun(progress);
        } catch (Exception ex) { // Se cachara la exception.
            ex.getStackTrace();
        }
        // Playing runs on its own thread because Player.play() blocks until the audio ends or the
        // player is closed.
        new Thread() { // Crear hilo para inicializar el reproductor.
            @Override
            public void run() {
                try {
                    ShowEqualizador(); // Mostar Equalizador.
                    player.play(); // Iniciar Reproducción
                    HideEqualizador(); // Ocultar Equalizador.
                    if (player.isComplete() & repetir == 1) {
                        // Repeat calls PlayMP3 again from the playback thread, which starts a new
                        // thread and progress timer each round.
                        PlayMP3(musica);
                    }
                } catch (JavaLayerException ex) {
                    ex.getStackTrace();
                }
            }
        }.start(); // Inicializar hilo
    }

    /**
     * Reproducir un Audio en este caso WAV
     *
     * @param music
     */
    public void PlayWAV(byte[] music) {
        ControlSonido = true;
        ControlSonidoNull = false;
        if (sonido != null) {
            sonido.stop();
            sonido.close();
        }
        try {
            sonido = AudioSystem.getClip(); // Obtener Clip de sonido.
            musicaBytes = new ByteArrayInputStream(music); // Realizar instancia al Objeto ByteArrayInputStream
            sonido.open(AudioSystem.getAudioInputStream(musicaBytes)); // Abrir puerto, proporcionando losbytes como fuente.
            // The Clip has already consumed the stream in open(), so the total is its frame length.
            mp3TamañoTotal = sonido.getFrameLength(); // Obtener frames del archivo
            musica = music;
            // enableWav is set before the timer starts, which counts the Clip's frames for a WAV.
            enableWav = true;  // Hablitar Sonido wav
            time = true;
            getTimeRun(progress);
            if (player != null) {
                player.close();
            }
            // Stopping before start() makes a replay of the same Clip begin cleanly even if it was
            // still running.
            sonido.stop();
            sonido.start(); // Iniciar Reproducción
            ShowEqualizador(); // Mostar Equalizador.
        } catch (IOException ex) {
            ex.getStackTrace();
        } catch (LineUnavailableException ex) {
            ex.getStackTrace();
        } catch (UnsupportedAudioFileException ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Obtener los Bytes de un Audio en este caso MP3 o WAV.
     *
     * @param path
     * @return
     */
    public byte[] getBytes(String path) {
        byte[] Bytemusic = null;
        try {
            File fi = new File(path);
            Bytemusic = Files.readAllBytes(fi.toPath());
        } catch (FileNotFoundException ex) {
            ex.getStackTrace();
        } catch (IOException ex) {
            ex.getStackTrace();
        }
        // On a read failure null is returned, and callers must check it before passing the array
        // to PlayMP3 or PlayWAV.
        return Bytemusic;
    }

    /**
     * Obtener Equalizador Axion
     *
     * @param jLabel
     * @param i
     */
    public void equalizador(JLabel jLabel, int i) {
        String equalizer = "";
        lblEqualizador = jLabel;
        boolean control = false;
        // Only 1 and 2 select an image; any other value stores the label but leaves its icon
        // unchanged.
        if (i == 1) {
            equalizer = "/MivoZa/Equalizador/Equalizador.gif";
            control = true;
        } else if (i == 2) {
            equalizer = "/MivoZa/Equalizador/Equalizador2.gif";
            control = true;
        }
        if (control) {
            HideEqualizador();
            ImageIcon imagen = new ImageIcon(getClass().getResource(equalizer));
            // The GIF is scaled to the label's current size, so the label must already be laid out
            // or it gets width or height zero.
            ImageIcon equalizador = new ImageIcon(imagen.getImage().getScaledInstance(lblEqualizador.getWidth(),
                    lblEqualizador.getHeight(), Image.SCALE_DEFAULT));
            lblEqualizador.setIcon(equalizador);
        }
    }

    /**
     * Mostrar el Equalizador partiendo de un JLabel
     */
    private static void ShowEqualizador() {
        if (lblEqualizador != null) {
            lblEqualizador.setVisible(true);
        }
    }

    /**
     * Ocultar el Equalizador partiendo de un JLabel
     */
    private static void HideEqualizador() {
        if (lblEqualizador != null) {
            lblEqualizador.setVisible(false);
        }
    }

    /**
     * Metodo para Obtener Metadatos de un sonido en este caso MP3 y WAV
     *
     * @param path
     * @return
     */
    public String getMetaDatos(String path) {
        String genero = "";
        AudioFile f;
        Tag tag;
        try {
            f = AudioFileIO.read(new File(path));
            tag = f.getTag();
            genero = tag == null ? "" : tag.getFirst(FieldKey.GENRE);
            // A file with no genre tag yields "Default"; a file that cannot be read yields the
            // empty string.
            if (genero.length() <= 0) {
                genero = "Default";
            }
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException ex) {
            ex.getStackTrace();
        }
        return genero;
    }

    /**
     * Metodo para almacenar un sonido Local en este caso Mp3 y Wav.
     *
     * @param musicaBytes
     * @param path
     * @return
     */
    public boolean saveLocal(byte[] musicaBytes, String path) {
        boolean control = false;
        FileOutputStream fos = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(musicaBytes);
            fos = new FileOutputStream(path);
            // The 1024-byte buffer copies the array in chunks; the finally block closes the file
            // even when a write fails.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            control = true;
        } catch (FileNotFoundException ex) {
            ex.getStackTrace();
        } catch (IOException ex) {
            ex.getStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.getStackTrace();
            }
        }
        return control;
    }

    /**
     * Metodo para obtener la Duracion de un MP3.
     *
     * @param path
     * @return
     */
    public String duracionMP3(String path) {
        String retorno = "Time :(";
        DecimalFormat decimales = null;
        try {
            decimales = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

            AudioFile audioFile = AudioFileIO.read(new File(path));
            double duracion = audioFile.getAudioHeader().getTrackLength();
            // Track length is in seconds, so 5400 seconds gives 1.5 hours, 30 minutes and 0
            // seconds.
            double horas = duracion / 3600;
            // Above 0.8 hours the value is rounded to two decimals through DecimalFormat, which
            // writes a dot whatever the locale, so parsing it back works everywhere.
            if (horas > 0.8) {
                horas = Double.valueOf(decimales.format(horas));
            }
            double minutos = (horas - ((int) horas)) * 60;
            double segundos = Double.parseDouble(decimales.format(((((duracion / 3600) - ((int) horas)) * 60 - ((int) minutos)) * 60)));
            if ((int) horas > 0) {
                segundos = (minutos - ((int) minutos)) * 60;
            }
            retorno = (int) horas + ":" + (int) minutos + ":" + (int) segundos; // h:m:s
        } catch (IOException ex) {
            ex.getStackTrace();
        } catch (CannotReadException ex) {
            ex.getStackTrace();
        } catch (TagException ex) {
            ex.getStackTrace();
        } catch (ReadOnlyFileException ex) {
            ex.getStackTrace();
        } catch (InvalidAudioFrameException ex) {
            ex.getStackTrace();
        }
        return retorno;
    }

    /**
     * Metodo para obtener la Duracion de un WAV.
     *
     * @param path
     * @return
     */
    public String duracionWav(String path) {
        String retorno = "Time :(";
        try {
            // The WAV is measured with a Clip of its own, so the Clip used for playback is left
            // alone.
            Clip sonido = AudioSystem.getClip(); // Instanciar Objeto Para obtener lectura de sonido.
            AudioInputStream entrada = AudioSystem.getAudioInputStream(new File(path));
            sonido.open(entrada); // Abrir Puerto y darle Lectura de la ruta del sonido.
            entrada.close();
            float duracion = sonido.getMicrosecondLength(); // Obtner Valor Microsegundos
            // The length is in microseconds: 125000000 gives 2.083 minutes, so 0 hours, 2 minutes
            // and 5 seconds.
            double minutos = (duracion / 1000000) / 60; // Calcular Minutos
            double horas = minutos / 60; // Calcular Horas.
            double segundos = (minutos - ((int) minutos)) * 60;
            // Minutes are reduced modulo 60, so a clip of 90 minutes shows as 1:30:0.
            retorno = (int) horas + ":" + (int) minutos % 60 + ":" + (int) segundos;
            sonido.close(); // Cerrar Puerto
        } catch (UnsupportedAudioFileException ex) {
            ex.getStackTrace();
        } catch (IOException ex) {
            ex.getStackTrace();
        } catch (LineUnavailableException ex) {
            ex.getStackTrace();
        }
        return retorno;
    }

}
