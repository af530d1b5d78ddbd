/*
 * Plays audio held in byte arrays, MP3 through a JLayer Player on a background thread and WAV
 * through a javax.sound Clip, with pause, resume, seek, stop, repeat and a timer thread that
 * drives a progress bar and a time label. It also reads files into bytes, reads the genre tag,
 * measures durations and writes bytes back to disk. Nearly all state is static and so shared by
 * every instance; only the Clip, the bar and the time label belong to one object. PlayMP3 or
 * PlayWAV fills musica, musicaBytes and mp3TamañoTotal; pause records how much of the stream is
 * left, and continuar and getAdelantar rebuild a stream over musica skipped to the wanted point.
 * Seek and resume pass ControlSonidoNull to Exceptions.errorNullPointer and return when it reports
 * true; only a play call clears that flag.
 */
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

public class DiscoAux {

    /**
     * Static, so one equalizer label is shown and hidden for all instances, including from the
     * playback threads.
     */
    private static JLabel lblEqualizador = null;
    private Clip sonido = null;
    private static boolean enableWav = false;
    private static ByteArrayInputStream musicaBytes;
    /**
     * True while sound plays, false after pause or stop; the timer adds seconds only while it is
     * true, and continuar acts only when it is false.
     */
    private static boolean ControlSonido = false;
    /**
     * Stays true until the first PlayMP3 or PlayWAV, holding back seek and resume until there is
     * something to play.
     */
    private static boolean ControlSonidoNull = true;
    private static Player player;
    /**
     * Bytes still unread in musicaBytes when pause ran, so continuar skips mp3TamañoTotal minus
     * this to resume; stop sets it to 0.
     */
    private static long pausePosicion;
    /**
     * Holds the byte count of the MP3 stream, or the frame length of the Clip for a WAV, and is
     * the divisor for the progress percentage.
     */
    private static long mp3TamañoTotal;
    private static byte[] musica;
    /**
     * Only the value 1 makes a finished MP3 start again from its first byte.
     */
    private static int repetir;
    /**
     * True after stop and false after pause, telling continuar whether the timer has ended and the
     * total must be measured again.
     */
    private static boolean controlStop;
    private static long bytesAdelantar;
    private JProgressBar progress = null;
    private JLabel lblTiempo = null;
    private static int segundos = 0;
    private static int minutos = 0;
    /**
     * Loop flag read by each timer thread on every pass; clearing it ends the running timer after
     * its current second.
     */
    private static boolean time;
    private static long contadorBytes;
    private static int porcentaje;
    
    /**
     * Sets the VOLUME control of each mixer's speaker port that has one, so it moves the output
     * port's level rather than the Clip or Player; any failure, including a value the control
     * rejects, ends the loop and shows a dialog.
     */
    public void setVolumen(float volumenFloat) {
        try {
            Mixer.Info[] infos = AudioSystem.getMixerInfo();
            for (Mixer.Info info : infos) {
                Mixer mixer = AudioSystem.getMixer(info);
                if (mixer.isLineSupported(Port.Info.SPEAKER)) {
                    Port port = (Port) mixer.getLine(Port.Info.SPEAKER);
                    port.open();
                    if (port.isControlSupported(FloatControl.Type.VOLUME)) {
                        FloatControl volume = (FloatControl) port.getControl(FloatControl.Type.VOLUME);
                        volume.setValue(volumenFloat);
                    }
                    port.close();
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Algo malo sucedio :(\n" + e);
        }
    }

    public void getProgressLabel(JLabel jlabel) {
        lblTiempo = jlabel;
    }

    /**
     * An argument that is not a JProgressBar keeps the bar from an earlier call, and with no bar
     * ever set no timer starts. Each call starts another thread, so it is called only where the
     * earlier loop has ended.
     */
    public void getTimeRun(Object objProgress) {

        if(objProgress instanceof JProgressBar)
            progress = (JProgressBar) objProgress;
        
        if (progress == null)
            return;

        segundos = 0;
        minutos = 0;

        new Thread() {
            public void run() {
                while (time) {
                    // Progress comes from the bytes already taken from the shared stream. It stops
                    // at 100 only when available() reaches 0; e.g. 500 of 1000 bytes consumed
                    // gives 50. A WAV counts the frames its Clip has played instead.
                    contadorBytes = enableWav ? sonido.getFramePosition() : mp3TamañoTotal - musicaBytes.available();
                    porcentaje = (int) (contadorBytes * 100 / mp3TamañoTotal);
                    progress.setValue(porcentaje);
                    try {
                        sleep(1000);
                        if (ControlSonido) { // En pausa el tiempo no avanza
                            segundos++;
                        }
                        if (segundos == 60) {
                            segundos = 0;
                            minutos++;
                        }
                        if (lblTiempo != null) {
                            // Values are not padded, so 2 minutes 5 seconds shows as "00:2:5".
                            lblTiempo.setText("00:" + minutos + ":" + segundos);
                        }
                    } catch (InterruptedException ex) {
                        ex.getStackTrace();
                    }
                    // Reaching 100 ends this loop and clears the counters, so a later play starts
                    // its count from zero.
                    if (porcentaje == 100) {
                        time = false;
                        porcentaje = 0;
                        contadorBytes = 0;
                        segundos = 0;
                        minutos = 0;
                    }
                }
            }
        }.start();
    }

    /**
     * Does not start a timer of its own; setting time only matters to a timer that is still
     * looping.
     */
    public void getAdelantar(int val) {
        if(Exceptions.errorNullPointer(ControlSonidoNull))
            return;
        
        // Multiplying before scaling keeps the result whole: a 1,000,000-byte MP3 with val 25
        // gives 25,000,000 and then 250,000 bytes skipped.
        bytesAdelantar = mp3TamañoTotal * val;
        bytesAdelantar = (long) (bytesAdelantar * 0.01);
        try {
            player.close();
            // The Player is rebuilt over a fresh stream skipped forward first, because the Player
            // reads 8192 bytes ahead as soon as it is built.
            musicaBytes = new ByteArrayInputStream(musica);
            musicaBytes.skip(bytesAdelantar);
            player = new Player(musicaBytes);
            ControlSonido = true;
            time = true;
        } catch (Exception e) {
            e.getStackTrace();
        }

        // play() blocks this thread until the stream ends or is closed, and the equalizer is shown
        // for that span; a track that ends with repeat set is started again from here.
        new Thread() {
            public void run() {
                try {
                    ShowEqualizador();
                    player.play();
                    HideEqualizador();
                    if (player.isComplete() & repetir == 1) {
                        PlayMP3(musica);
                    }
                } catch (JavaLayerException ex) {
                    ex.getStackTrace();
                }
            }
        }.start();
    }

    public void stop() {
        // With WAV enabled this branch stops sonido, and with MP3 it closes player, each only if
        // it exists; only one of the two has to be non-null to get past this check.
        if (player != null || sonido != null) {
            // Clearing mp3TamañoTotal and pausePosicion makes a later continuar skip 0 - 0 = 0
            // bytes, so it restarts from the first byte.
            time = false; // Stop TimeRUN
            ControlSonido = false;  //Control Interno 
            pausePosicion = 0;  // Valor de la pausa
            mp3TamañoTotal = 0; //  Tamaño total de la musica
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
     * Unlike stop it leaves time set, so the timer thread keeps running and only stops counting
     * seconds while paused.
     */
    public void pause() {
        if (player != null || sonido != null) {
            ControlSonido = false;
            // With a 1000-byte track and 600 bytes still unread, continuar later skips 1000 - 600
            // = 400 bytes.
            pausePosicion = musicaBytes.available();
            controlStop = false;
            HideEqualizador();
            if (enableWav == false && player != null) {
                player.close();
            } else if (sonido != null) {
                sonido.stop();
            }
        }
    }

    public void repetir(int r) {
        repetir = r;
    }

    /**
     * Calling it while sound plays does nothing, because ControlSonido is then true.
     */
    public void continuar() {
        if(Exceptions.errorNullPointer(ControlSonidoNull))
            return;
        
        if (ControlSonido == false) {
            ControlSonido = true;
            try {
                musicaBytes = new ByteArrayInputStream(musica);
                musicaBytes.skip(mp3TamañoTotal - pausePosicion);
                time = true;
                // After stop the timer has ended and the total was cleared, so the total is
                // measured again and a new timer is started; after pause the old timer is still
                // running.
                if (controlStop) {
                    if (enableWav) { // Un WAV vuelve al inicio de su Clip
                        sonido.setFramePosition(0);
                        mp3TamañoTotal = sonido.getFrameLength();
                    } else {
                        // Right after a stop nothing has been skipped, so available() here is the
                        // full length of musica.
                        mp3TamañoTotal = musicaBytes.available();
                    }
                    getTimeRun(this.progress);
                }
                // A WAV returns before a Player is built, so no MP3 playback thread starts for it.
                if (enableWav) { // Un WAV sigue en su Clip desde donde se detuvo
                    sonido.start();
                    ShowEqualizador();
                    return;
                }
                player = new Player(musicaBytes);
            } catch (Exception e) {
                e.getStackTrace();
            }
            new Thread() {
                public void run() {
                    try {
                        ShowEqualizador();
                        player.play();
                        HideEqualizador();
                        if (player.isComplete()) {
                            if (repetir == 1) {
                                PlayMP3(musica);
                            }
                        }
                    } catch (JavaLayerException ex) {
                        ex.getStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Called again from its own playback thread when repeat is on, which stops the finished track
     * and starts a fresh thread.
     */
    public void PlayMP3(byte[] music) {
        try {
            if (sonido != null) {
                sonido.stop();
            }
            stop();
            Thread.sleep(1000);
            enableWav = false;
            ControlSonido = true;
            // Clearing this flag is what lets seek and resume work from now on.
            ControlSonidoNull = false;
            musicaBytes = new ByteArrayInputStream(music);
            mp3TamañoTotal = musicaBytes.available();
            player = new Player(musicaBytes);
            time = true;
            // Kept so that seek, resume and repeat can rebuild a stream over the same bytes.
            musica = music;
            
            getTimeRun(this.progress);
           

        } catch (Exception e) {
            e.getStackTrace();
        }
        // The thread starts even if setting up threw, and then plays whatever Player the shared
        // field holds.
        new Thread() {
            public void run() {
                try {
                    ShowEqualizador();
                    player.play();
                    HideEqualizador();
                    if (player.isComplete()) {
                        if (repetir == 1) {
                            PlayMP3(musica);
                        }
                    }
                } catch (JavaLayerException ex) {
                    ex.getStackTrace();

                }
            }
        }.start();
    }

    public void PlayWAV(byte[] music) {
        ControlSonido = true;
        ControlSonidoNull = false;
        // A previous Clip is closed before the field is replaced, so its line is released.
        if (sonido != null) {
            sonido.stop();
            sonido.close();
        }
        try {
            sonido = AudioSystem.getClip();
            musicaBytes = new ByteArrayInputStream(music);
            sonido.open(AudioSystem.getAudioInputStream(musicaBytes));
            // open() has read the whole stream, so the total is the Clip's frame length; enableWav
            // is set before the timer starts, which counts the Clip's frames for a WAV.
            mp3TamañoTotal = sonido.getFrameLength();
            musica = music;
            enableWav = true;
            time = true;
            
            getTimeRun(this.progress);
            
            // The MP3 Player is closed only after the Clip opened, so a WAV that fails to load
            // leaves the MP3 playing.
            if (player != null) {
                player.close();
            }
            sonido.stop();
            sonido.start();
            ShowEqualizador();
        } catch (IOException ex) {
            ex.getStackTrace();
        } catch (LineUnavailableException ex) {
            ex.getStackTrace();
        } catch (UnsupportedAudioFileException ex) {
             ex.getStackTrace();

        }
    }

    /**
     * Returns null when the file cannot be read.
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
        return Bytemusic;
    }

    /**
     * Only 1 and 2 pick an image; any other value just stores the label. The label is hidden until
     * a playback thread shows it, and the image is scaled to the label's current size.
     */
    public void equalizador(JLabel jLabel, int i) {

        String equalizer = "";
        lblEqualizador = jLabel;
        boolean control = false;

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
            ImageIcon equalizador = new ImageIcon(imagen.getImage().getScaledInstance(lblEqualizador.getWidth(), lblEqualizador.getHeight(), Image.SCALE_DEFAULT));
            lblEqualizador.setIcon(equalizador);
        }
    }

    private static void ShowEqualizador() {
        if (lblEqualizador != null) {
            lblEqualizador.setVisible(true);
        }
    }
    private static void HideEqualizador() {
        if (lblEqualizador != null) {
            lblEqualizador.setVisible(false);
        }
    }
    public String getMetaDatos(String path) {
        String genero = "";
        try {
            AudioFile f = AudioFileIO.read(new File(path));
            Tag tag = f.getTag();
            // A missing tag and an empty genre both end as "Default"; a read failure returns the
            // empty string.
            genero = tag == null ? "" : tag.getFirst(FieldKey.GENRE);
            if (genero.length() <= 0) {   //Algunas canciones no tienen Genero definido y salen vacios.
                genero = "Default";
            }
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException ex) {
            ex.getStackTrace();

        }
        return genero;
    }

    /**
     * Copies in 1024-byte chunks and returns true only when every chunk was written; the file is
     * closed in the finally block either way.
     */
    public boolean saveLocal(byte[] musicaBytes, String path) {
        boolean control = false;
        FileOutputStream fos = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(musicaBytes);
            fos = new FileOutputStream(path);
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

    public String duracionMP3(String path) {
        String retorno = "Time :(";
        try {
            double duracion;
            // Locale.ROOT makes the separator a period, which Double.valueOf and
            // Double.parseDouble below need to read the formatted text back.
            DecimalFormat decimales = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

            AudioFile audioFile = AudioFileIO.read(new File(path));
            // Track length in whole seconds; the time is split through fractional hours.
            duracion = audioFile.getAudioHeader().getTrackLength();
            double horas = duracion / 3600.00;

            // For 5400 s, hours is 1.5 and is rounded to 1.50, minutes become 30, and since hours
            // is at least 1 seconds come from the minute fraction, giving "1:30:0".
            if (horas > 0.80) {
                horas = Double.valueOf(decimales.format(horas));
            }

            double minutos = (horas - (int) horas) * 60.00;
            // For 200 s under an hour, hours is 0.0556, minutes 3.33, and seconds ((0.0556 × 60) -
            // 3) × 60 = 20.00, giving "0:3:20".
            double segundos = Double.parseDouble(decimales.format(((((duracion / 3600.0) - (int) horas) * 60) - (int) minutos) * 60));

            if ((int) horas > 0) {
                segundos = (minutos - (int) minutos) * 60;
            }
            retorno = "" + (int) horas + ":" + (int) minutos + ":" + (int) segundos;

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

    public String duracionWav(String path) {
        // Returned unchanged when the file cannot be opened or measured.
        String retorno = "Time :(";
        try {
            // The WAV is measured with a Clip of its own and closed afterwards, so a WAV that is
            // playing through this instance goes on.
            Clip sonido = AudioSystem.getClip();
            AudioInputStream entrada = AudioSystem.getAudioInputStream(new File(path));
            sonido.open(entrada);
            // The open Clip holds its own copy of the audio data, so the input stream can be
            // closed before the length is read.
            entrada.close();
            // The microsecond length is read into a float, so long clips lose precision. Minutes
            // are reduced modulo 60, so 90 minutes shows as "1:30:0".
            float duracion = sonido.getMicrosecondLength();
            duracion = duracion / 1000000;
            // For 200.5 s, minutes are 3.342 and seconds 20.5, which truncates to "0:3:20".
            double minutos = duracion / 60.0f;
            double horas = minutos / 60.00;
            double segundos = (minutos - (int) minutos) * 60;
            retorno = "" + (int) horas + ":" + (int) minutos % 60 + ":" + (int) segundos;
            sonido.close();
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
