/*
 * Supplies the method bodies of JobAndTaskInterface so that metadata objects of type Job act as
 * job and task definitions: init registers the interface and binds each method name to a lambda
 * that works on the object's attributes. Task type and source are stored as plain attributes.
 * Parameters, controls and output parameters are written as XML with XMLEncoder and read back with
 * XMLDecoder. setTasks rebuilds a job's JobActivities association: it links public tasks found by
 * their public name and creates a new unfiled Job object for every other task. getTasks turns each
 * linked object back into a client task through the DAO, so the DAO must be set before getTasks is
 * called.
 */
package com.ralnoro.svcs.jobexecution.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.stubs.metadata.LocalInformationService;
import com.ralnoro.stubs.metadata.SmartObjects;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskMethodsInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.client.impl.Task;
import com.ralnoro.svcs.jobexecution.dao.JobsAndTasksMetadataDAO;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The job and task definitions of the job execution service in the metadata stand-in: objects of the
 * metadata type Job (public type Job.ExecutionService or Task.ExecutionService) seen through
 * {@link JobAndTaskInterface}. A task keeps its type, source, parameters, controls and output parameters
 * as attributes; a job holds its tasks in the association JobActivities, public tasks by reference and
 * the job's own tasks as objects outside any folder.
 */
public class JobAndTaskViews
{
    /**
     * These public types tell jobs from tasks among objects that share the metadata type Job.
     * getContainingJobs checks JOB_TYPE, and setTasks stamps TASK_TYPE on the tasks it creates.
     */
    private static final String JOB_TYPE = "Job.ExecutionService";
    private static final String TASK_TYPE = "Task.ExecutionService";
    private static final String TASKS = "JobActivities";
    /* The parameter that carries a task's prompt values (as JobsAndTasksMetadataDAO stores them). */
    private static final String PARM_HOLDING_PROMPTS = "_JESInternalPrompts";

    private JobsAndTasksMetadataDAO _jobsAndTasksMetadataDAO;

    public void setJobsAndTasksMetadataDAO(JobsAndTasksMetadataDAO jobsAndTasksMetadataDAO)
    {
        _jobsAndTasksMetadataDAO = jobsAndTasksMetadataDAO;
    }

    /**
     * Gives the methods of JobAndTaskInterface their bodies in the metadata stand-in.
     */
    public void init()
    {
        // Maps the metadata type Job to the interface. The next line points the task public type
        // at the same metadata type, so jobs and tasks alike are seen through JobAndTaskInterface.
        SmartObjects.register("Job", JobAndTaskInterface.class);
        LocalInformationService.setPublicTypeMapping(TASK_TYPE, "Job");
        // The URL is the object's path followed by its public type in parentheses: a task named n
        // in folder /F gives "/F/n(Task.ExecutionService)".
        SmartObjects.define("getPathUrl", 0, (v, m, a) -> new PathUrl(path(v.getObject())
            + '(' + v.attribute("PublicType") + ')'));
        // Only a[0] is read. The type is stored by its enum name, which getTaskType turns back
        // with TaskType.valueOf, and a null type clears the attribute.
        SmartObjects.define("setTaskType", 2, (v, m, a) -> {
            v.getObject().setAttribute("TaskType", null == a[0] ? null : ((TaskType) a[0]).name());
            return null;
        });
        // A stored name that matches no TaskType constant makes valueOf throw
        // IllegalArgumentException.
        SmartObjects.define("getTaskType", 0, (v, m, a) ->
            null == v.attribute("TaskType") ? null : TaskType.valueOf(v.attribute("TaskType")));
        SmartObjects.define("setSource", 2, (v, m, a) -> {
            v.getObject().setAttribute("Source", a[0]);
            return null;
        });
        SmartObjects.define("getSource", 0, (v, m, a) -> v.attribute("Source"));
        // The map is copied into a HashMap before encoding, so the XML records a HashMap whatever
        // Map class the caller passed. A null map throws NullPointerException in that copy.
        SmartObjects.define("setParameters", 1, (v, m, a) -> encode(v, "Parameters", new HashMap<Object, Object>((Map<?, ?>) a[0])));
        SmartObjects.define("getParameters", 0, (v, m, a) -> decodeMap(v, "Parameters"));
        SmartObjects.define("setControls", 1, (v, m, a) -> encode(v, "Controls", new HashMap<Object, Object>((Map<?, ?>) a[0])));
        SmartObjects.define("getControls", 0, (v, m, a) -> decodeMap(v, "Controls"));
        // The set is encoded as an ArrayList and decoded into a LinkedHashSet, which keeps the
        // stored order. When the attribute is unset, the getter returns an empty HashSet.
        SmartObjects.define("setOutputParameters", 1, (v, m, a) -> encode(v, "OutputParameters", new ArrayList<Object>((Set<?>) a[0])));
        SmartObjects.define("getOutputParameters", 0, (v, m, a) -> {
            Object decoded = decode(v.attribute("OutputParameters"));
            return null == decoded ? new HashSet<String>() : new LinkedHashSet<Object>((List<?>) decoded);
        });
        SmartObjects.define("setTasks", 2, (v, m, a) -> {
            setTasks(v, (List<?>) a[0]);
            return null;
        });
        // Each linked object is wrapped as a view on the same server and rebuilt into a client
        // task by the DAO, in the association's order.
        SmartObjects.define("getTasks", 0, (v, m, a) -> {
            List<TaskInterface> tasks = new ArrayList<TaskInterface>();
            for (CMetadata task : v.getObject().getRelated(TASKS))
            {
                tasks.add(_jobsAndTasksMetadataDAO.createTaskFromDefinition(view(task, v)));
            }
            return tasks;
        });
        // Scans every Job object in the repository and keeps those of the job public type whose
        // JobActivities hold this object's proxy, so the cost grows with the number of jobs.
        SmartObjects.define("getContainingJobs", 0, (v, m, a) -> {
            Set<String> jobs = new LinkedHashSet<String>();
            for (CMetadata job : MdRepository.getInstance().select(null, "Job", null))
            {
                MdObjectHandler h = MdObjectHandler.of(job);
                if (JOB_TYPE.equals(h.getAttribute("PublicType")) && h.getRelated(TASKS).contains(v.getObject().getProxy()))
                {
                    // Drops the path's first character, so a path built as "/name" for an object
                    // outside any folder is reported as "name".
                    jobs.add(path(h).substring(1));
                }
            }
            return jobs;
        });
    }

    private static JobAndTaskInterface view(CMetadata object, SmartObjects v)
    {
        return (JobAndTaskInterface) SmartObjects.view(object, v.getServer(), JobAndTaskInterface.class);
    }

    /** The path of an object: the path of its folder and its name ("/" + name outside any folder). */
    private static String path(MdObjectHandler object) throws Exception
    {
        String folderPath = "";
        List<CMetadata> folders = object.getRelated("Trees");
        if (!folders.isEmpty())
        {
            folderPath = ((FolderInterface) SmartObjects.view(folders.get(0), null, FolderInterface.class)).getPath();
        }
        // Only the first folder in Trees is used. The slash check avoids a double slash: a folder
        // path of "" or of "/" with name x both give "/x".
        return (folderPath.endsWith("/") ? folderPath : folderPath + '/') + object.getAttribute("Name");
    }

    /** Replaces the tasks of a job: public tasks are joined, the others stored as the job's own. */
    private static void setTasks(SmartObjects v, List<?> tasks) throws Exception
    {
        MdObjectHandler job = v.getObject();
        // Every existing entry is unlinked first. Entries with no folder are the job's own tasks
        // and are deleted, while filed public tasks only lose the link.
        for (CMetadata old : job.getRelated(TASKS))
        {
            MdObjectHandler h = MdObjectHandler.of(old);
            v.remove(TASKS, h);
            if (h.getRelated("Trees").isEmpty())
            {
                MdRepository.getInstance().delete(old);
            }
        }
        for (Object item : tasks)
        {
            TaskInterface task = (TaskInterface) item;
            // Only a client Task carries a public name. When that name finds an existing object,
            // the object is linked as is, and none of the task's own settings are written.
            String publicName = (task instanceof Task) ? ((Task) task).getPublicName() : null;
            CMetadata publicTask = (null == publicName) ? null : MdRepository.getInstance().getObject(publicName);
            if (null != publicTask)
            {
                MdRepository.getInstance().associate(job, TASKS, MdObjectHandler.of(publicTask));
                continue;
            }
            // Every other task becomes a new Job object named after it. PublicType marks it as a
            // task, and because it has no folder, the first loop deletes it on the next call.
            MetadataInterface created = v.getServer().newMetadataObject(task.getName(), "Job");
            MdObjectHandler h = SmartObjects.objectOf(created);
            h.setAttribute("PublicType", TASK_TYPE);
            JobAndTaskInterface definition = view(h.getProxy(), v);
            definition.setDescription(task.getDescription());
            definition.setTaskType(task.getType(), true);
            Map<String, String[]> parameters = new HashMap<String, String[]>();
            // Prompt values travel as one extra parameter whose single value is their XML. A task
            // parameter with the same name, put later in the loop, overwrites it.
            if (null != task.getPromptValues())
            {
                parameters.put(PARM_HOLDING_PROMPTS, new String[] {
                    com.ralnoro.svcs.jobexecution.persistence.Task.getXMLFromPromptValues(task.getPromptValues())});
            }
            for (Map.Entry<String, List<String>> entry : task.getParameters().entrySet())
            {
                // Lists become arrays because the interface stores Map<String, String[]>.
                parameters.put(entry.getKey(), entry.getValue().toArray(new String[0]));
            }
            definition.setParameters(parameters);
            Map<String, String[]> controls = new HashMap<String, String[]>();
            for (Map.Entry<String, List<String>> entry : task.getControls().entrySet())
            {
                controls.put(entry.getKey(), entry.getValue().toArray(new String[0]));
            }
            definition.setControls(controls);
            definition.setOutputParameters(task.getOutputParameters());
            for (String keyword : task.getKeywords())
            {
                definition.addKeyword(keyword);
            }
            // Code tasks store their lines joined by newlines: ["%let x=1;", "%put &x;"] becomes
            // "%let x=1;\n%put &x;". Any type other than SAS_CODE is cast to
            // StoredProcessTaskMethodsInterface to read its path.
            definition.setSource(TaskType.SAS_CODE == task.getType()
                ? String.join("\n", ((SASTaskInterface) task).getSASCode())
                : ((StoredProcessTaskMethodsInterface) task).getStoredProcessPath(), true);
            MdRepository.getInstance().associate(job, TASKS, h);
        }
    }

    private static Object encode(SmartObjects v, String attribute, Object value)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(value);
        // close flushes the encoder, so the XML is complete in the buffer only after this call,
        // and the attribute is set after it.
        encoder.close();
        v.getObject().setAttribute(attribute, new String(out.toByteArray(), StandardCharsets.UTF_8));
        // Returns null so that the setter lambdas can pass this result straight back as the value
        // of a void method.
        return null;
    }

    private static Object decode(String xml)
    {
        // An unset attribute decodes to null, which the callers turn into an empty map or set.
        if (null == xml)
        {
            return null;
        }
        XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        try
        {
            return decoder.readObject();
        }
        finally
        {
            decoder.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String[]> decodeMap(SmartObjects v, String attribute)
    {
        Object decoded = decode(v.attribute(attribute));
        // The cast is unchecked: whatever object the XML holds is returned as this map type, so a
        // mismatch shows up only when a caller uses the values.
        return null == decoded ? new HashMap<String, String[]>() : (Map<String, String[]>) decoded;
    }
}
