package com.ralnoro.workspace;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Stand-in for the console's text area. Behavior 1 shows the text like a label (read-only,
 * wrapped, no background); behavior 0 is an ordinary text area. Text can be limited in length.
 */
public class WATextArea extends JTextArea
{
    private static final long serialVersionUID = 1L;

    private int m_maxCharacters = -1;

    public WATextArea()
    {
        super();
        setDocument(new LimitedDocument());
    }

    public WATextArea(String text)
    {
        this();
        setText(text);
    }

    public void setBehavior(int behavior)
    {
        boolean label = behavior == 1;
        setEditable(!label);
        setLineWrap(label || getLineWrap());
        setWrapStyleWord(label || getWrapStyleWord());
        setOpaque(!label);
        if (label)
            setFont(UIManager.getFont("Label.font"));
    }

    public void setMaxCharacters(int max)
    {
        m_maxCharacters = max;
    }

    /** A text area here never selects its text on focus; callers only turn that off. */
    public void setAutoSelect(boolean autoSelect)
    {
    }

    private class LimitedDocument extends PlainDocument
    {
        private static final long serialVersionUID = 1L;

        public void insertString(int offset, String text, AttributeSet a) throws BadLocationException
        {
            if (text != null && m_maxCharacters >= 0 && getLength() + text.length() > m_maxCharacters)
                text = text.substring(0, Math.max(0, m_maxCharacters - getLength()));
            super.insertString(offset, text, a);
        }
    }
}
