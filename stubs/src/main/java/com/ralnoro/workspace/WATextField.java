package com.ralnoro.workspace;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Stand-in for the console's text field: selects its text on focus and can limit its length.
 */
public class WATextField extends JTextField
{
    private static final long serialVersionUID = 1L;

    private int m_maxCharacters = -1;
    private boolean m_autoSelect = true;

    public WATextField()
    {
        this(0);
    }

    public WATextField(int columns)
    {
        super(columns);
        setDocument(new PlainDocument()
        {
            private static final long serialVersionUID = 1L;

            public void insertString(int offset, String text, AttributeSet a) throws BadLocationException
            {
                if (text != null && m_maxCharacters >= 0 && getLength() + text.length() > m_maxCharacters)
                    text = text.substring(0, Math.max(0, m_maxCharacters - getLength()));
                super.insertString(offset, text, a);
            }
        });
        addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                if (m_autoSelect)
                    selectAll();
            }
        });
    }

    public void setMaxCharacters(int max)
    {
        m_maxCharacters = max;
    }

    public void setAutoSelect(boolean autoSelect)
    {
        m_autoSelect = autoSelect;
    }

    public void setBehavior(int behavior)
    {
        setEditable(behavior != 1);
    }
}
