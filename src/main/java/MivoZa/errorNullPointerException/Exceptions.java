package MivoZa.errorNullPointerException;

import javax.swing.JOptionPane;

public class Exceptions {

    /**
     * Avisar al usuario cuando aun no se ha cargado ningun Audio.
     *
     * @param controlNull true mientras no se haya llamado a PlayMP3 o PlayWAV
     * @return true si se mostro el mensaje y el llamador debe retornar
     */
    public static boolean errorNullPointer(boolean controlNull) {
        if (controlNull) { // En caso de que no exista Audio se mandara un mensaje
            // The dialog is modal and blocks the calling thread until it is closed. With a null
            // parent it is centred on the screen.
            JOptionPane.showMessageDialog(null, "No se ha cargado ningun Audio :(\nReproduzca un MP3 o WAV primero.");
        }
        // Returns the flag unchanged, so a caller can write: if (errorNullPointer(x)) return;
        return controlNull;
    }
}
