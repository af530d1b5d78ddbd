/*
 * Ejemplo: un formulario propio que une las clases de la libreria, como lo haria un usuario.
 * Uso: Reproductor <ruta de un MP3 o WAV>
 */
package Ejemplo;

import MivoZa.FormMouse.formRoot;
import MivoZa.Platillos.DiscoOne;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

public class Reproductor {

    public static void main(String[] args) {
        // With no argument, args[0] throws on the Swing thread and no window opens.
        SwingUtilities.invokeLater(() -> abrir(args[0]));
    }

    private static void abrir(String path) {
        // Only a ".mp3" ending, in any case, takes the MP3 path; every other file is played as
        // WAV.
        boolean mp3 = path.toLowerCase().endsWith(".mp3");
        DiscoOne disco = new DiscoOne();
        JFrame frame = new JFrame();
        // With no title bar, dragging the title label is the only way to move the window, and the
        // X button, which exits the JVM, the only way to close it.
        frame.setUndecorated(true);
        frame.setLayout(new GridLayout(0, 1));

        JLabel titulo = new JLabel("MivoZa - " + new File(path).getName() + " (arrastrar aqui)");
        formRoot form = new formRoot();
        form.MoverFrame(frame, titulo); // Arrastrar la ventana por el titulo

        JProgressBar barra = new JProgressBar();
        JSlider slider = new JSlider(0, 100, 50);
        JLabel valorBarra = new JLabel("0");
        JLabel valorSlider = new JLabel("50 %");
        form.ControlProgress(barra, slider, disco); // Adelantar con la barra, volumen con el slider
        form.getValueProgressbar(valorBarra);
        form.getValueSlider(valorSlider);

        JLabel tiempo = new JLabel("00:0:0");
        disco.getTimeRun(barra);
        disco.getProgressLabel(tiempo);
        JLabel eq = new JLabel();
        eq.setPreferredSize(new Dimension(120, 40));
        // Genre and duration are read from the file here, on the Swing thread, before the window
        // is shown.
        JLabel info = new JLabel("Genero: " + disco.getMetaDatos(path) + "  Duracion: "
                + (mp3 ? disco.duracionMP3(path) : disco.duracionWav(path)));

        JPanel botones = new JPanel();
        JButton play = new JButton("Play");
        play.addActionListener(e -> new Thread(() -> { // PlayMP3 espera un segundo: fuera del hilo de Swing
            byte[] bytes = disco.getBytes(path);
            if (mp3) {
                disco.PlayMP3(bytes);
            } else {
                disco.PlayWAV(bytes);
            }
        }).start());
        JButton pausa = new JButton("Pausa");
        pausa.addActionListener(e -> disco.pause());
        JButton continuar = new JButton("Continuar");
        continuar.addActionListener(e -> disco.continuar());
        JButton stop = new JButton("Stop");
        stop.addActionListener(e -> disco.stop());
        JCheckBox repetir = new JCheckBox("Repetir");
        // The player takes 1 to loop and 0 not to; DiscoTest shows that only 1 repeats.
        repetir.addActionListener(e -> disco.repetir(repetir.isSelected() ? 1 : 0));
        JButton cerrar = new JButton("X");
        cerrar.addActionListener(e -> System.exit(0));
        for (JButton b : new JButton[]{play, pausa, continuar, stop}) {
            botones.add(b);
        }
        botones.add(repetir);
        botones.add(cerrar);

        JPanel valores = new JPanel(new GridLayout(1, 0));
        valores.add(tiempo);
        valores.add(valorBarra);
        valores.add(valorSlider);
        frame.add(titulo);
        frame.add(info);
        frame.add(barra);
        frame.add(slider);
        frame.add(valores);
        frame.add(eq);
        frame.add(botones);
        frame.pack();
        frame.setLocationRelativeTo(null);
        disco.equalizador(eq, 1); // Tras pack() la etiqueta ya tiene su tamano
        frame.setVisible(true);
    }
}
