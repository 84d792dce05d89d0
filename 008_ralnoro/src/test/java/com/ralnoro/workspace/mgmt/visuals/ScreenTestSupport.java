/*
 * Prepares each screen test: it starts the workspace as sasadm with Unrestricted rights and
 * creates a new object store. It also starts a daemon thread that polls every 100 ms for showing
 * dialogs that hold a JOptionPane and clicks the button whose text equals m_answer. Each answered
 * pane's message is recorded in m_messages, so tests can check what was asked. Helpers seed
 * metadata from XML, query saved objects by name, read private fields by reflection and search
 * component trees. Tests are skipped when no display is available.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.LocalOmr;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;

/**
 * Shared set-up of the screen tests: the console on the metadata stand-in as the administrator,
 * a store, and an answerer that presses a button of each message box that opens.
 */
public abstract class ScreenTestSupport
{
    protected static final String REPOS = "A0000001." + MdRepository.FOUNDATION_ID;

    protected LocalOmr m_omr;
    protected MdObjectStore m_store;
    protected final List<String> m_messages = new ArrayList<String>();
    /**
     * volatile because the test thread writes it and the answerer thread reads it.
     */
    private volatile String m_answer = "OK";
    private Thread m_answerer;

    @Before
    public void startConsole() throws Exception
    {
        Assume.assumeFalse("the screens need a display", GraphicsEnvironment.isHeadless());
        m_omr = new LocalOmr("sasadm", "Unrestricted");
        Workspace.start(m_omr);
        m_store = Workspace.getMdFactory().createObjectStore();
        m_answerer = new Thread(this::answer);
        m_answerer.setDaemon(true);
        m_answerer.start();
    }

    @After
    public void stopAnswerer()
    {
        // The interrupt ends the answerer's sleep with InterruptedException, which leaves its
        // loop.
        if (m_answerer != null)
            m_answerer.interrupt();
    }

    /** The button the answerer presses in message boxes from now on. */
    protected void answerWith(String button)
    {
        m_answer = button;
    }

    private void answer()
    {
        try
        {
            while (true)
            {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                {
                    if (!(w instanceof JDialog) || !w.isShowing())
                        continue;
                    JOptionPane pane = find(w, JOptionPane.class);
                    if (pane == null)
                        continue;
                    // When a dialog has no button with the current answer text, the box is left
                    // open and checked again on the next pass.
                    final AbstractButton button = button(w, m_answer);
                    if (button != null)
                    {
                        synchronized (m_messages)
                        {
                            // Writes are made under the list's own lock; String.valueOf turns a
                            // null message into "null".
                            m_messages.add(String.valueOf(pane.getMessage()));
                        }
                        // The click is handed to the event thread, and the 300 ms pause gives that
                        // dialog time to close before the next window is checked.
                        SwingUtilities.invokeLater(button::doClick);
                        Thread.sleep(300);
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            // test over
        }
    }

    /**
     * Depth-first search in component order, so a match nested inside an earlier child wins over a
     * later direct child.
     */
    private static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container)
            {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Loads objects given as metadata XML and saves them. */
    protected void seed(String xml) throws Exception
    {
        // Wrapping the fragment in a Metadata root lets several sibling objects be given at once;
        // every changed object in the store is then saved.
        Workspace.getMdFactory().getOMIUtil().populateStoreFromString(m_store, "<Metadata>" + xml + "</Metadata>", 1, true);
        for (Object o : m_store.getChangedObjects())
            ((CMetadata) o).updateMetadataAll();
    }

    /** Returns the saved objects of a type with a name. */
    protected static List find(String type, String name) throws Exception
    {
        // Each call queries through a new object store rather than m_store; the name goes between
        // single quotes in the XMLSELECT search.
        return Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
            Workspace.getMdFactory().createObjectStore(), REPOS, type, 0, "<XMLSELECT search=\"*[@Name='" + name + "']\"/>");
    }

    /** Reads a field of a screen, whatever its access. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) throws Exception
    {
        // Walks up from the runtime class so that fields declared in superclasses are found too;
        // when names repeat, the nearest declaration wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Returns the first component of a type in a container (a wizard page, a widget). */
    protected static <T> T component(Container c, Class<T> type)
    {
        return find(c, type);
    }

    /** A name no earlier test used. */
    protected static String unique(String prefix)
    {
        // The suffix is nanoTime modulo one million, from 0 to 999999; for example, 5123456789 ns
        // gives Partner456789.
        return prefix + System.nanoTime() % 1000000;
    }
}
