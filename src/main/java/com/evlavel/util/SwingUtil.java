/*
 * Builds Swing components with a shared default font and keeps the editable ones in a name-keyed
 * map. Form code can then read, set, enable or check them by name instead of holding references.
 * Text fields, password fields, check boxes and combo boxes go into the component map, while named
 * labels go into a separate map that only getJLabel reads. Buttons, menu items and radio buttons
 * are returned but not registered. The default font is cached in a static field shared by every
 * instance and sized once from the screen.
 */
package com.evlavel.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Simple class for common swingy tasks
 * Provides a way to name Swing objects (similar to
 * a general Form object).
 *
 */
public class SwingUtil {

    private static final String CLASS_NAME = "evlavel.SwingUtil";

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    public static final int CENTER = GridBagConstraints.CENTER;

    public static final int EAST = GridBagConstraints.EAST;

    public static final int WEST = GridBagConstraints.WEST;

    /**
     * Component registry read by get, getStringValue, set, setEnabled, getChecked, setCheck and
     * getComponentNames; a later make call with an existing name replaces the earlier component
     * without a warning.
     */
    private Map map = null;

    /**
     * Named labels are kept apart from the component map, so they never appear in
     * getComponentNames.
     */
    private Map labels = null;


    /**
     * Read when each text field is created, so setPreferredJTextFieldWidth affects only fields
     * made afterwards.
     */
    private int preferredJTextFieldWidth = 150;

    public SwingUtil() {
        this.map = new HashMap();
        this.labels = new HashMap();
    }

        /**
         * Hands out the live registry map itself, so changes made through it are seen by every
         * lookup here.
         */
        public Map getComponentMap() {
                return map;
        }

    /**
     * Sets the cell and anchor, and turns the padding into an inset on the anchored side only.
     * Example: makeGBC(1, 2, WEST, 5) gives gridx 1, gridy 2 and insets (0, 5, 0, 0); CENTER or a
     * corner anchor falls to the default branch and the padding is ignored.
     */
    public GridBagConstraints makeGBC(int x, int y, int anchor, int anchorPadding) {

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;

        gbc.anchor = anchor;
        switch (anchor) {

            case WEST:
                gbc.insets = new Insets(0, anchorPadding, 0, 0);
                break;
            case EAST:
                gbc.insets = new Insets(0, 0, 0, anchorPadding);
                break;
            case GridBagConstraints.NORTH:
                gbc.insets = new Insets(anchorPadding, 0, 0, 0);
                break;
            case GridBagConstraints.SOUTH:
                gbc.insets = new Insets(0, 0, anchorPadding, 0);
                break;
            default:
                break;
        }

        return gbc;
    }

    public GridBagConstraints makeGBC(int x, int y, int anchor) {
        return makeGBC(x, y, anchor, 0);
    }


    /**
     * Unnamed labels are not registered and cannot be found later by getJLabel.
     */
    public JLabel makeJLabel(String text) {
        return makeJLabel(null, text);
    }

    public JLabel makeJLabel(String name, String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setForeground(new Color(0, 0, 0));
        label.setFont(getDefaultFont());
        if (name != null) {
            // A duplicate name only logs; the put below still replaces the earlier label, so
            // getJLabel returns the newest one.
            if (this.labels.containsKey(name)) {
                logger.warning("duplicate key for JLabel: " + name);
            }
            this.labels.put(name, label);
        }
        return label;
    }

    public JLabel getJLabel(String name) {
        if (name != null) {
            // Returns null for an unknown name as well as for a null one; only the null case is
            // logged.
            return (JLabel) this.labels.get(name);
        } else {
            logger.warning("tried to lookup JLabel with null name");
            return null;
        }
    }

    public JTextField makeJTextField(String name, String value) {
        JTextField jtf = new JTextField();
                jtf.setFont(getDefaultFont());
        if (value != null) {
            jtf.setText(value);
        } else {
            jtf.setText("");
        }
        // Height is fixed at 18 pixels; the width comes from the current preferredJTextFieldWidth.
        jtf.setPreferredSize(new Dimension(this.preferredJTextFieldWidth, 18));
        // The name is only the map key and is not set on the component itself.
        this.map.put(name, jtf);
        return jtf;
    }

    /**
    * Allow editing of preferred text field width.
    * @param width The new preferred width in pixels
    */

    public void setPreferredJTextFieldWidth(int width) {
        this.preferredJTextFieldWidth = width;
    }

    public JPasswordField makeJPassword(String name) {
        return makeJPassword(name, null);
    }

    public JPasswordField makeJPassword(String name, String value) {
        JPasswordField jpf = new JPasswordField();
        if (value != null) {
            jpf.setText(value);
        } else {
            jpf.setText("");
        }
        // Password fields use a fixed 450-pixel width and ignore preferredJTextFieldWidth; they
        // also get no default font.
        jpf.setPreferredSize(new Dimension(450, 18));
        this.map.put(name, jpf);
        return jpf;
    }

    public JCheckBox makeJCheckBox(String name, boolean checked) {
        return makeJCheckBox(name, null, checked);
    }

    public JCheckBox makeJCheckBox(String name, String text, boolean checked) {

        JCheckBox cbox = new JCheckBox();
        // Unlike the other factories, the check box also carries its name through setName.
        cbox.setName(name);
        cbox.setText(text);
                cbox.setFont(getDefaultFont());
        if (checked) {
            cbox.setSelected(true);
        } else {
            cbox.setSelected(false);
        }

        this.map.put(name, cbox);
        return cbox;
    }

    public JButton makeJButton(String text) {

        JButton button = new JButton(text);
        button.setFont(getDefaultFont());
        return button;
    }

    public Object get(String name) {
        return this.map.get(name);
    }

    public String getStringValue(String name) {
        return getStringValue(name, true);
    }

    /**
     * A registered component that is not a text field also yields null, so it gets the same
     * not-found warning as a missing name.
     */
    public String getStringValue(String name, boolean complainIfNotFound) {
        Object obj = this.map.get(name);
        String value = getStringValue(obj, complainIfNotFound);
        if (value == null && complainIfNotFound) {
            logger.warning("object not found by name in SwingUtil: " + name);
        }
        return value;
    }

    public String getStringValue(Object obj) {
        return getStringValue(obj, true);
    }

    public String getStringValue(Object obj, boolean complainIfNotFound) {

        String value = null;
        // Only JTextField and its subclasses, JPasswordField among them, give a value; other
        // non-null objects give null without a log entry.
        if (obj != null) {
            if (obj instanceof JTextField) {
                JTextField tf = (JTextField) obj;
                value = tf.getText();
            }
        } else {
            if (complainIfNotFound) {
                // The new Throwable is only there to put the caller's stack trace in the log; it
                // is never thrown.
                logger.log(Level.WARNING, "cannot determine string value of null object", new Throwable("no message"));
            }
        }

        return value;
    }

    public void set(String name, Object value) {

        Object obj = this.map.get(name);
        // Only text fields can be set; a missing name or another component type is logged and left
        // unchanged. A non-string value is still written through toString, so an Integer 42 shows
        // as "42".
        if (obj != null && obj instanceof JTextField) {

            if (!(value instanceof String)) {
                logger.warning("setting JTextField named: '" + name + "' to non-string object value: " + value);
            }

            JTextField tf = (JTextField) obj;
            tf.setText(value != null ? value.toString() : null);
        } else {
            logger.warning("could not set value of object named: " + name + " on target object: " + obj);
        }
    }

    public void popup(JComponent parent, String msg) {
        popup(parent, msg, null);
    }

    /**
     * Requires a non-null throwable, since its message is read first. Without a message, the class
     * name becomes the leading text too. The dialog then shows 'java.io.IOException', a blank
     * line, then 'Exception: java.io.IOException'.
     */
    public void popup(JComponent parent, Throwable t) {

        if (t.getMessage() != null && !"".equals(t.getMessage())) {
            popup(parent, null, t);
        } else {
            popup(parent, t.getClass().getName(), t);
        }
    }

    public void popup(JComponent parent, String msg, Throwable t) {

        if (msg == null) {
            msg = "";
        }

        if (t != null) {
            // Throwables are logged with their stack trace at WARNING; plain messages only at
            // FINE.
            logger.log(Level.WARNING, msg, t);
            String throwableMessage = t.getMessage();
            if (throwableMessage == null || "".equals(throwableMessage)) {
                throwableMessage = t.getClass().getName();
            }

            // The blank-line separator is added only when there is leading text, so a lone
            // exception shows no empty lines above it.
            if (!"".equals(msg)) {
                msg += "\n\n";
            }
            msg += "Exception: " + throwableMessage;
        } else {
            logger.fine("message: " + msg);
        }

        JOptionPane.showMessageDialog(parent, msg);
    }

    public JMenuItem makeJMenuItem(String text) {

        JMenuItem jmenuitem = new JMenuItem();
        jmenuitem.setFont(getDefaultFont());
        jmenuitem.setText(text);
        return jmenuitem;
    }

    public JComboBox makeJComboBox(String name, Object[] objects) {

        JComboBox cb = new JComboBox(objects);
        cb.setFont(getDefaultFont());
        map.put(name, cb);
        return cb;
    }
        /**
         * Shared by all instances and filled on the first getDefaultFont call; the screen size is
         * read only then.
         */
        private static Font defaultFont = null;

        public Font getDefaultFont() {
                return getDefaultFont(Font.PLAIN);
        }

        public Font getDefaultFont(int style) {

                if (defaultFont == null) {
                        //lets see how big the screen is here
                        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
                        int largeScreenWidth = 1600;
                        // Both dimensions must be strictly above 1600 by 1200. Example: 1920x1200
                        // fails the height test (1200 < 1201) and gets 10 point; 1920x1440 gets 12
                        // point.
                        if (screensize.width >= largeScreenWidth + 1 && screensize.height >= largeScreenWidth - 400 + 1) {
                                defaultFont =  new Font("Verdana", Font.PLAIN, 12);
                        } else {
                                defaultFont =  new Font("Verdana", Font.PLAIN, 10);
                        }
                }

                // the cached font is plain; other styles are derived from it
                return style == defaultFont.getStyle() ? defaultFont : defaultFont.deriveFont(style);
        }
        /**
         * Made fresh on each call at a fixed 12 points, independent of the screen-size choice
         * above.
         */
        public Font getFixedWidthFont() {
                return new Font("Courier New", Font.PLAIN, 12);
        }


    public void setEnabled(String name, boolean enabled) {

        Object obj = this.map.get(name);
        // Unknown names and non-JComponent entries are ignored without a log entry.
        if (obj != null && obj instanceof JComponent) {

            JComponent comp = (JComponent) obj;
            comp.setEnabled(enabled);
        }
    }

    public String[] getComponentNames() {
        // Builds a new array of the component-map keys in HashMap order, which is unspecified.
        return (String[]) this.map.keySet().toArray(new String[] {});
    }

    public boolean getChecked(String name) {

        Object component = this.map.get(name);
        // Unlike the text-field getters, a missing name throws NullPointerException and another
        // component type throws IllegalStateException instead of logging.
        if (component == null) {
            throw new NullPointerException("JCheckbox not found in SwingUtil map: '" + name + "'");
        } else if (component instanceof JCheckBox) {
            JCheckBox cbx = (JCheckBox) component;
            return cbx.isSelected();
        } else {
            throw new IllegalStateException("object named: '" + name + "' is not a JCheckBox");
        }
    }

    public Border makeEtchedTitleBorder(String title) {

        // The title font is the cached default font derived to bold.
        return  BorderFactory.createTitledBorder(
                                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                title,
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                getDefaultFont(Font.BOLD)
                                ); 

    }

    public void setCheck(String name, boolean value) {

        Object component = this.map.get(name);
        // A missing name also takes the else branch, since instanceof is false for null, so it
        // throws IllegalStateException rather than NullPointerException as getChecked does.
        if (component instanceof JCheckBox) {

            JCheckBox cbox = (JCheckBox) component;
            cbox.setSelected(value);
        } else {
            throw new IllegalStateException("object named: '" + name + "' is not a JCheckBox");
        }
    }

    public JRadioButton makeJRadioButton(String text, boolean selected) {

        JRadioButton radio = new JRadioButton(text, selected);
        radio.setFont(getDefaultFont());
        return radio;
    }

        /**
         * Center a JFrame or Frame on the screen
         * at its current size.
         */
        public static void centerFrame(Frame frame) {
            
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int width = frame.getWidth();
            int height = frame.getHeight();

            frame.setSize(new Dimension(width, height));
            // Keeps the current size and leaves equal space on each side. Example: a 1920x1080
            // screen and an 800x600 frame give location (560, 240); a frame larger than the screen
            // gets a negative coordinate.
            frame.setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
        }

    /**
    * Try hard to find an ImageIcon.
    * @param name The file name
    * @return A new ImageIcon
    */

    public ImageIcon getImageIcon(String name) {

        logger.entering(CLASS_NAME, "getImageIcon", name);

        // Starts with an icon loaded from the name as a file path; it is replaced only if the
        // classpath lookup below finds the resource and reads it fully.
        ImageIcon icon = new ImageIcon(name);

        // need this method to work inside a jar
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        try {

            if (stream != null) {

                // need to load the bytes inside the jar instead
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                int count = 0;
                // Copies in 8192-byte chunks until read returns -1, because the resource length is
                // not known in advance.
                while ((count = stream.read(buffer)) != -1) {

                    bos.write(buffer, 0, count);
                }
                byte[] imageBytes = bos.toByteArray();
                logger.finer("image bytes length: " + imageBytes.length);

                icon = new ImageIcon(imageBytes);
                bos.close();

                stream.close();
            }

        } catch (IOException ex) {

            // On a read failure the file-path icon from above is returned.
            logger.log(Level.WARNING, "exception loading: " + name, ex);
        }

        return icon;
    }

    public Image getImage(String name) {
        ImageIcon icon = getImageIcon(name);
        return icon != null ? icon.getImage() : null;
    }


}
