/*
 * Turns mouse input on three kinds of Swing components into window and playback actions: dragging
 * a label moves a window, and pressing or dragging on a progress bar or a slider seeks or sets the
 * volume of a DiscoOne or DiscoAux player. MoverFrame and ControlProgress register this one object
 * as mouse and motion listener, and the event methods tell the sources apart by comparing them
 * with the stored fields. xMouse and yMouse are shared between mousePressed and mouseDragged, so a
 * press must come before a drag for the window to land in the right place. The two label setters
 * switch on the echo of the current values as text.
 */
package MivoZa.FormMouse;

import MivoZa.Platillos.DiscoAux;
import MivoZa.Platillos.DiscoOne;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;

public class formRoot implements MouseListener, MouseMotionListener {
    /**
     * Holds the press point in the pressed component's own coordinates; mouseDragged subtracts it
     * from the pointer's screen position to place the window.
     */
    private int xMouse;
    private int yMouse;
    private JLabel lblForm;
    private JFrame formMov;
    private JProgressBar progress;
    private JSlider slider;
    /**
     * Only a DiscoOne or DiscoAux is ever stored here, and each event casts it again into dO or dA
     * before calling it.
     */
    private Object obj;
    private DiscoOne dO;
    private DiscoAux dA;
    private JLabel valueSlider;
    private JLabel valueProgressbar;
    private boolean controlValueSlider;
    private boolean controlValueProgressbar;
    
    /**
     * Must run before dragging works: it sets formMov and lblForm and listens on the label only,
     * so the window moves only when a drag starts on that label.
     */
    public void MoverFrame(Object jframe, Object jlabel){
        formMov = (JFrame)jframe;
        this.lblForm = (JLabel)jlabel;
        lblForm.addMouseListener(this);
        lblForm.addMouseMotionListener(this);
    }
    
    /**
     * An argument of the wrong type, null included, is ignored and leaves what an earlier call
     * set, so the bar, the slider and the player can be registered in separate calls.
     */
    public void ControlProgress(Object progressX, Object sliderX, Object discoX){
        if(progressX instanceof JProgressBar){
            progress = (JProgressBar)progressX;
            progress.addMouseListener(this);
            progress.addMouseMotionListener(this);
        }
        if(sliderX instanceof JSlider){
            slider = (JSlider)sliderX;
            slider.addMouseListener(this);
            slider.addMouseMotionListener(this);
        }
        
        if(discoX instanceof DiscoOne || discoX instanceof DiscoAux){
            this.obj = discoX;
        }
        
    }
    /**
     * Null turns the slider's text echo off; a non-null value that is not a JLabel changes
     * nothing.
     */
    public void getValueSlider(Object jLabel){
        if(jLabel == null){
            this.controlValueSlider = false;
            return;
        }
        if(jLabel instanceof JLabel){
            this.valueSlider = (JLabel)jLabel;
            this.controlValueSlider = true;
        }
    }
    
    public void getValueProgressbar(Object jLabel){
        if(jLabel == null){
            this.controlValueProgressbar = false;
            return;
        }
        if(jLabel instanceof JLabel){
            this.valueProgressbar = (JLabel)jLabel;
            this.controlValueProgressbar = true;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        
    }

    @Override
    public void mousePressed(MouseEvent e) {
        xMouse = e.getX();
        yMouse = e.getY();

        if(e.getSource() == progress){
            // Maps the click to a percentage of the bar's width with integer math, so x = 150 on a
            // 300-pixel bar gives 50; the player gets the value read back from the bar, not this
            // raw result.
            progress.setValue(xMouse*100/progress.getWidth());
            if(obj instanceof DiscoOne){
                dO = (DiscoOne)obj;
                dO.getAdelantar(progress.getValue());
            }else if(obj instanceof DiscoAux){
                dA = (DiscoAux)obj;
                dA.getAdelantar(progress.getValue());
            }
            if(controlValueProgressbar)
                valueProgressbar.setText(progress.getValue()+"");
        }else if(e.getSource() == slider){
            if(obj instanceof DiscoOne){
                dO = (DiscoOne)obj;
                // The slider value is scaled by a hundredth, so 75 becomes a volume of 0.75f.
                dO.setVolumen((float)(slider.getValue()*0.01));
                
            }else if(obj instanceof DiscoAux){
                dA = (DiscoAux)obj;
                dA.setVolumen((float)(slider.getValue()*0.01));
            }
            if(controlValueSlider)
                valueSlider.setText(slider.getValue()+" %");
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        
    }

    @Override
    public void mouseExited(MouseEvent e) {
        
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        int x = e.getXOnScreen();
        int y = e.getYOnScreen();
        if(e.getSource().equals(lblForm)){
            // Keeps the grab point under the pointer: pressed at (20, 10) and now at screen (500,
            // 300), the window moves to (480, 290).
            formMov.setLocation(x - xMouse, y - yMouse);
        }else if(e.getSource().equals(progress)){
            // Uses this event's own x rather than xMouse, so the seek follows the drag with the
            // same percentage rule as a click.
            progress.setValue(e.getX()*100/progress.getWidth());
            if(obj instanceof DiscoOne){
                dO = (DiscoOne)obj;
                dO.getAdelantar(progress.getValue());
            }else if(obj instanceof DiscoAux){
                dA = (DiscoAux)obj;
                dA.getAdelantar(progress.getValue());
            }
            if(controlValueProgressbar)
                valueProgressbar.setText(progress.getValue()+"");
        }else if(e.getSource() == slider){
            if(obj instanceof DiscoOne){
                dO = (DiscoOne)obj;
                dO.setVolumen((float)(slider.getValue()*0.01));
                
            }else if(obj instanceof DiscoAux){
                dA = (DiscoAux)obj;
                dA.setVolumen((float)(slider.getValue()*0.01));
            }
            if(controlValueSlider)
                valueSlider.setText(slider.getValue()+" %");
        }
        
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        
    }
    
}
