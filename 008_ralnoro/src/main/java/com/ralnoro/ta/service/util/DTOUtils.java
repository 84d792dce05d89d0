package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.ta.dto.CategoryDTO;
import com.ralnoro.ta.dto.ConceptDTO;
import com.ralnoro.ta.dto.DocumentDTO;
import com.ralnoro.ta.dto.FactTagDTO;
import com.ralnoro.ta.dto.LanguageDTO;
import com.ralnoro.ta.dto.MessageDTO;
import com.ralnoro.ta.dto.ProjectDTO;
import com.ralnoro.ta.dto.TaskDTO;
import com.ralnoro.ta.dto.TokenDTO;
import com.ralnoro.ta.model.Annotation;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.DataSource;
import com.ralnoro.ta.model.Document;
import com.ralnoro.ta.model.FactTag;
import com.ralnoro.ta.model.Field;
import com.ralnoro.ta.model.Message;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** 
 * Utility class for constructing data transfer objects from the domain model.
 * 
 * This class cannot be instantiated.
 */
public class DTOUtils {
   // Logger
   private static final Logger logger = Logger.getLogger(DTOUtils.class);

   /**
    * Hidden constructor
    */
   private DTOUtils() {
      // To prevent instantiation
      throw new AssertionError();
   }

   public static CategoryDTO buildCategoryDTO(Category category, boolean initChildren, boolean includeValue) {

      final CategoryDTO categoryDTO = new CategoryDTO(category.getId(), category.getName());
      categoryDTO.setNumDocuments(category.getNumDocuments());
      categoryDTO.setValid(category.getValid());
      categoryDTO.setValidationMessage(category.getValidationMessage());
      categoryDTO.setValidationNeeded(category.getValidationNeeded());
      categoryDTO.setHasInvalidChild(category.getHasInvalidChild());
      if (includeValue) {
         categoryDTO.setValue(category.getValue());
      }

      int truePositive = category.getTruePositive();
      categoryDTO.setTruePositive(truePositive);
      int falsePositive = category.getFalsePositive();
      categoryDTO.setFalsePositive(falsePositive);
      int falseNegative = category.getFalseNegative();
      categoryDTO.setFalseNegative(falseNegative);
      // Summed as a double so the divisions below are floating point. Integer division would round
      // every percentage down to zero. For example, 3, 1 and 0 give 75% and 25%.
      double total = truePositive + falsePositive + falseNegative;
      // With no counts the percentages are left unset, which avoids dividing by zero.
      if (total > 0) {
         categoryDTO.setTruePositivePercent((truePositive / total) * 100);
         categoryDTO.setFalsePositivePercent((falsePositive / total) * 100);
         categoryDTO.setFalseNegativePercent((falseNegative / total) * 100);
      }

      // The parent is built without children or value, so building it never recurses back down to
      // this node. Each ancestor level adds one call.
      if (null != category.getParent()) {
         categoryDTO.setParent(buildCategoryDTO(category.getParent(), false, false));
      }
      // Children are built recursively with their own children, so the whole subtree is copied.
      // Their value is always omitted.
      if (initChildren && !category.getChildren().isEmpty()) {
         for (Category dchild : category.getChildren()) {
            categoryDTO.getChildren().add(buildCategoryDTO(dchild, true, false));
         }
      }

      // Requires a project. Unlike buildConceptDTONoValue, there is no null check here.
      categoryDTO.setProjectId(category.getProject().getId());

      return categoryDTO;
   }

   public static List<CategoryDTO> buildCategoryDTOsNoValue(List<Category> dcategories, boolean initChildren) {
      final List<CategoryDTO> dtos = new ArrayList<CategoryDTO>();
      for (Category dcategory : dcategories) {
         dtos.add(buildCategoryDTO(dcategory, initChildren, false));
      }
      return dtos;
   }

   /**
    * A single empty placeholder child marks that children exist without loading them, so a client
    * can show the node as expandable.
    */
   public static CategoryDTO buildCategoryDTOEmptyChildren(Category dcategory) {
      final CategoryDTO categoryDTO = buildCategoryDTO(dcategory, false, false);
      if (!dcategory.getChildren().isEmpty()) {
         categoryDTO.getChildren().add(new CategoryDTO());
      }
      return categoryDTO;
   }

   public static ConceptDTO buildConceptDTO(Concept dconcept, boolean initChildren) {
      // A null value is passed through as null rather than converted.
      final ConceptDTO conceptDTO = new ConceptDTO(dconcept.getId(), dconcept.getName(), null != dconcept.getValue() ? StringUtils.convertNewlinesToCarriageReturns(dconcept.getValue()) : null);

      conceptDTO.setPreDefined(dconcept.getPreDefined());
      conceptDTO.setEnabled(dconcept.getEnabled());
      conceptDTO.setNumDocuments(dconcept.getNumDocuments());
      conceptDTO.setHasInvalidChild(dconcept.getHasInvalidChild());
      conceptDTO.setPriority(dconcept.getPriority());
      // The DTO stores the inverse flag, so case sensitivity is the negation of the model's
      // case-insensitive flag.
      conceptDTO.setCaseSensitive(!dconcept.getCaseInsensitive());
      conceptDTO.setValid(dconcept.getValid());
      if (null != dconcept.getValidationMessage()) {
         conceptDTO.setValidationMessage(dconcept.getValidationMessage());
      }
      conceptDTO.setValidationNeeded(dconcept.getValidationNeeded());

      if (null != dconcept.getParent()) {
         conceptDTO.setParent(buildConceptDTO(dconcept.getParent(), false));
      }
      if (initChildren && !dconcept.getChildren().isEmpty()) {
         for (Concept dchild : dconcept.getChildren()) {
            conceptDTO.getChildren().add(buildConceptDTO(dchild, true));
         }
      }

      // Requires a project; a null project throws here, unlike buildConceptDTONoValue, which skips
      // it.
      conceptDTO.setProjectId(dconcept.getProject().getId());

      return conceptDTO;
   }

   /**
    * Uses the no-value form, and adds one empty placeholder child if any children exist so the
    * node can be lazily expanded.
    */
   public static ConceptDTO buildConceptDTONoValueEmptyChildren(Concept dconcept) {
      final ConceptDTO conceptDTO = buildConceptDTONoValue(dconcept, false);
      if (!dconcept.getChildren().isEmpty()) {
         conceptDTO.getChildren().add(new ConceptDTO());
      }
      return conceptDTO;
   }

   public static ConceptDTO buildConceptDTONoValue(Concept dconcept, boolean initChildren) {
      final ConceptDTO conceptDTO = new ConceptDTO(dconcept.getId(), dconcept.getName());

      conceptDTO.setPreDefined(dconcept.getPreDefined());
      conceptDTO.setEnabled(dconcept.getEnabled());
      conceptDTO.setNumDocuments(dconcept.getNumDocuments());
      conceptDTO.setHasInvalidChild(dconcept.getHasInvalidChild());
      conceptDTO.setPriority(dconcept.getPriority());
      conceptDTO.setCaseSensitive(!dconcept.getCaseInsensitive());
      conceptDTO.setValid(dconcept.getValid());
      if (null != dconcept.getValidationMessage()) {
         conceptDTO.setValidationMessage(dconcept.getValidationMessage());
      }
      conceptDTO.setValidationNeeded(dconcept.getValidationNeeded());

      if (null != dconcept.getParent()) {
         conceptDTO.setParent(buildConceptDTONoValue(dconcept.getParent(), false));
      }
      if (initChildren && !dconcept.getChildren().isEmpty()) {
         for (Concept dchild : dconcept.getChildren()) {
            conceptDTO.getChildren().add(buildConceptDTONoValue(dchild, true));
         }
      }

      // The project may be null here, in which case no project id is set.
      if (dconcept.getProject() != null) {
         conceptDTO.setProjectId(dconcept.getProject().getId());
      }

      return conceptDTO;
   }

   public static List<ConceptDTO> buildConceptDTOsNoValue(List<Concept> dconcepts, boolean initChildren) {
      final List<ConceptDTO> dtos = new ArrayList<ConceptDTO>();
      for (Concept dconcept : dconcepts) {
         dtos.add(buildConceptDTONoValue(dconcept, initChildren));
      }
      return dtos;
   }

   public static DocumentDTO buildDocumentDTO(Document ddocument) throws ServiceException {
      final DocumentDTO documentDTO = new DocumentDTO(ddocument.getId());

      // Set the overall sentiment and relevance on the dto
      documentDTO.setRelevance(ddocument.getRelevance());
      documentDTO.setSentiment(ddocument.getSentiment());

      // Set flag indicating if text was truncated in the dto
      documentDTO.setIsTruncated(ddocument.getIsTruncated());

      // From this point, the processing has to be specific to the text field in the document

      // Build a TokenDTO for each chunk of text for rendering later in the gui
      // This allows us to highlight the matched hits (annotations)
      Field textField = ddocument.getField("text");
      if (null != textField) {
         try {
            String textFieldValue = textField.getValue();                                  
            String encoding = "UTF-8";
            // The offsets are in UTF-8 unless the document says otherwise, in which case the
            // session encoding gives the byte layout the offsets were computed against.
            if (!ddocument.getOffsetsInUTF8()) {
               encoding = ddocument.getSessionEncoding();
            }
            // Annotation offsets are byte offsets, not char offsets, so slicing uses the encoded
            // bytes. For example, "é" is two bytes in UTF-8, so an annotation after it starts one
            // byte later than its char index. The same encoding must be used to decode each slice,
            // or multi-byte characters split or change.
            final byte[] textBytes = textFieldValue.getBytes(encoding);
            if (!textField.getAnnotations().isEmpty()) {
               int start = 0;
               // Use the length in bytes for the comparisons
               final int textSize = textBytes.length;
               // Tokens are emitted in annotation order, and start tracks the first byte not yet
               // rendered. Annotations are expected in ascending start order; an earlier start
               // after a later one only yields an overlap handled below.
               for (Annotation annotation : textField.getAnnotations()) {
                  int annoStart = annotation.getStartOffset();
                  int annoEnd = annotation.getEndOffset();

                  // Emits the plain text between the end of the previous highlight and this
                  // annotation. Min clamps to the text size so a start past the end yields only
                  // the remaining text, not an out-of-range slice.
                  if (start < annoStart) { // We have some preceding text to
                     // render

                     // Create a substring chunk of the text
                     byte[] sub = ArrayUtils.subarray(textBytes, start, Math.min(annoStart, textSize));
                     documentDTO.getTokens().add(new TokenDTO(TokenDTO.Type.TEXT, new String(sub, encoding)));
                  }
                  // Annotation is beyond end of doc, log it and
                  // break from loop
                  if (annoStart > textSize) {
                     start = annoStart;
                     logger.log(Level.INFO, "Start offset exceeds document text length. Annotation was ignored.");
                     break; // No further annotations to process
                  }

                  // Create a substring chunk of the text containing the
                  // highlighted annotation
                  if ((start < textSize) && (start <= annotation.getEndOffset())) {
                     TokenDTO tokenDTO = null;
                     byte[] sub = ArrayUtils.subarray(textBytes, Math.max(annoStart, start), Math.min(annoEnd + 1, textSize));
                     tokenDTO = new TokenDTO(TokenDTO.Type.HIGHLIGHT, new String(sub, encoding));
                     // Set the original text for the dto, starting at the
                     // annotation start even if it overlaps earlier text
                     if (annoStart < start) {
                        byte[] originalSub = ArrayUtils.subarray(textBytes, annoStart, Math.min(annoEnd + 1, textSize));
                        tokenDTO.setOriginalText(new String(originalSub, encoding));
                     } else {
                        tokenDTO.setOriginalText(new String(sub, encoding));
                     }
                     if (annoEnd > textSize) {
                        logger.log(Level.INFO, "End offset exceeds document text length. Annotation was adjusted.");
                     }
                     if (annotation.getFactTags() != null) {
                        for (FactTag factTag : annotation.getFactTags()) {
                           tokenDTO.addFactTag(buildFactTagDTO(factTag));
                        }
                     }
                     documentDTO.getTokens().add(tokenDTO);
                     // Moves past the inclusive end offset. If annoEnd exceeded the text, start
                     // ends past textSize and the trailing-text check is skipped.
                     start = annoEnd + 1;
                  } else if (annotation.getType() == Annotation.Type.FACT) {
                     byte[] originalSub = ArrayUtils.subarray(textBytes, annoStart, Math.min(annoEnd + 1, textSize));
                     TokenDTO tokenDTO = new TokenDTO(TokenDTO.Type.FACT, new String(originalSub, encoding));
                     tokenDTO.setOriginalText(new String(originalSub, encoding));
                     if (annotation.getFactTags() != null) {
                        for (FactTag factTag : annotation.getFactTags()) {
                           tokenDTO.addFactTag(buildFactTagDTO(factTag));
                        }
                     }
                     documentDTO.getTokens().add(tokenDTO);
                  }
               }
               // Check if there is a remaining plain text chunk at the end of
               // the text
               if (start <= (textSize - 1)) {
                  byte[] sub = ArrayUtils.subarray(textBytes, start, textBytes.length);
                  documentDTO.getTokens().add(new TokenDTO(TokenDTO.Type.TEXT, new String(sub, encoding)));
               }
            } else {
               // With no annotations there is nothing to slice, so the field value is used as is
               // without a byte round-trip.
               documentDTO.getTokens().add(new TokenDTO(TokenDTO.Type.TEXT, textFieldValue));
            }
         } catch (Exception e) {
            throw new ServiceException(com.ralnoro.ta.resource.ResourceBundle.getString("document.fullTextRetrieval.error.txt"), e);
         }
      }

      return documentDTO;
   }

   public static FactTagDTO buildFactTagDTO(FactTag factTag) {
      return new FactTagDTO(factTag.getName(), factTag.getMatchedText());
   }

   /** Creates a data transfer object from the provided project.
    * 
    * @param dproject - a domain model project.
    * 
    * @return a data transfer object.
    */
   public static ProjectDTO buildProjectDTO(Project dproject) {
      final ProjectDTO projectDTO = new ProjectDTO(dproject.getName());

      projectDTO.setId(dproject.getId());
      projectDTO.setUserId(dproject.getUserId());
      projectDTO.setSafeName(dproject.getSafeName());
      projectDTO.setRunning(dproject.getRunning());
      projectDTO.setStartList(dproject.getProperty(Property.START_LIST));
      projectDTO.setStopList(dproject.getProperty(Property.STOP_LIST));
      projectDTO.setSynonymList(dproject.getProperty(Property.SYNONYM_LIST));
      projectDTO.setUseStartList(dproject.getBooleanProperty(Property.USE_START_LIST));
      projectDTO.setUseStopList(dproject.getBooleanProperty(Property.USE_STOP_LIST));
      projectDTO.setUseSynonymList(dproject.getBooleanProperty(Property.USE_SYNONYM_LIST));
      projectDTO.setImporting(dproject.getImporting());

      // Set language property
      projectDTO.setLanguage(buildLanguageDTO(dproject.getProperty(Property.LANGUAGE)));

      // Set sentiment property
      projectDTO.setApplySentiment(dproject.getBooleanProperty(Property.APPLY_SENTIMENT));
      projectDTO.setSentimentBinaryPath(dproject.getProperty(Property.CUSTOM_SENTIMENT_BINARY_PATH));

      // Set max docs for each category
      projectDTO.setMaxCategoryDocs(dproject.getIntegerProperty(Property.MAX_NUM_CATEGORY_DOCS));

      // Set the locked state
      projectDTO.setIsLocked(dproject.isLocked());

      // Setup the fields for the associated data source
      DataSource dataSource = dproject.getDataSource();
      // Without a data source, the data source fields are left unset on the dto.
      if (null != dataSource) {
         projectDTO.setDataSourceType(dataSource.getType().toString());
         projectDTO.setLibraryName(dataSource.getProperty("libraryName"));
         projectDTO.setDataSetName(dataSource.getProperty("dataSetName"));
         projectDTO.setColumnName(dataSource.getProperty("columnName"));
         projectDTO.setFolder(dataSource.getProperty("folder"));
         projectDTO.setTableId(dataSource.getProperty("tableId"));
         projectDTO.setIsReference(dataSource.getIsReference());
      }

      projectDTO.setDateCreated(dproject.getDateCreated());
      projectDTO.setLastRunDate(dproject.getLastRunDate());
      projectDTO.setTotalRunTime(dproject.getTotalRunTime());

      projectDTO.setHasConcepts(dproject.hasConcepts());
      projectDTO.setNumConcepts(dproject.getNumConcepts());
      projectDTO.setHasCategories(dproject.hasCategories());
      projectDTO.setNumCategories(dproject.getNumCategories());
      projectDTO.setIncludePredefinedConcepts(dproject.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS));

      // Every project property is also copied into a string-keyed map, including the ones already
      // set on the dedicated fields above.
      for (Property prop : dproject.getProperties().keySet()) {
         projectDTO.getProperties().put(prop.toString(), dproject.getProperty(prop));
      }

      return projectDTO;
   }

   /** Creates a data transfer object from the provided project and task list.
    * 
    * @param dproject - a domain model project.
    * @param dtasks - a list of task representations from the domain model.
    * 
    * @return a data transfer object.
    */
   public static ProjectDTO buildProjectDTO(Project dproject, List<Task> dtasks) {

      final ProjectDTO projectDTO = buildProjectDTO(dproject);

      projectDTO.getTasks().addAll(buildTaskDTOs(dproject, dtasks));

      return projectDTO;
   }

   /**
    * Creates a data transfer object from the provided project, project library, and task list.
    * 
    * @param dproject
    *           - the domain model project.
    * @param dtasks
    *           - a list of task representations from the domain model.
    * @param projectLibrary
    *           - the project library.
    * @param serverDataService
    *           - the server data service.
    * 
    * @return a data transfer object.
    */
   public static ProjectDTO buildProjectDTO(Project dproject, List<Task> dtasks, Library projectLibrary, ServerDataService serverDataService) {
      final ProjectDTO projectDTO = buildProjectDTO(dproject);

      projectDTO.getTasks().addAll(buildTaskDTOs(dproject, dtasks));

      // Set the workspace server name for the project library on the dto
      projectDTO.setWorkspaceServerName(ServiceUtils.getLogicalWorkspaceServerNameForLibrary(serverDataService, projectLibrary));

      // Set the metadata path for the project library on the dto
      projectDTO.setMetadataPath(projectLibrary.getPath());

      return projectDTO;
   }

   /**
    * Creates data transfer object representations from the provided projects and task list.
    * 
    * @param dprojects
    *           - a list of domain model projects.
    * @param dtasks
    *           - a list of task representations from the domain model.
    * 
    * @return a list of data transfer objects.
    */
   public static List<ProjectDTO> buildProjectDTOs(List<Project> dprojects, List<Task> dtasks) {
      final List<ProjectDTO> dtos = new ArrayList<ProjectDTO>();

      for (Project dproject : dprojects) {
         // The same task list is applied to every project, and its states are read per project.
         dtos.add(buildProjectDTO(dproject, dtasks));
      }

      return dtos;
   }

   /**
    * Creates a list of task data transfer objects from the provided project and task list.
    * 
    * @param dproject
    *           - a domain model project.
    * @param dtasks
    *           - a list of task representations from the domain model.
    * 
    * @return a list of task data transfer objects.
    */
   public static List<TaskDTO> buildTaskDTOs(Project dproject, List<Task> dtasks) {
      final List<TaskDTO> taskDTOs = new ArrayList<TaskDTO>();

      for (Task dtask : dtasks) {
         // Each task's state is read from project properties named by the task. The dto order
         // follows dtasks.
         taskDTOs.add(new TaskDTO(dtask.getName(), dproject.getBooleanProperty(dtask.getOutOfDateProperty()),
               dproject.getBooleanProperty(dtask.getRunningProperty()), dproject.getBooleanProperty(dtask.getHasRunProperty()),
               dproject.getBooleanProperty(dtask.getHasErrorsProperty()), dproject.getBooleanProperty(dtask.getHasWarningsProperty()),
               dproject.getBooleanProperty(dtask.getRunIncompleteProperty()), dproject.getDateProperty(dtask.getLastRunDateProperty()),
               dproject.getLongProperty(dtask.getTotalRunTimeProperty()), dproject.getBooleanProperty(dtask.getExistsProperty())));
      }

      return taskDTOs;
   }

   /**
    * Creates a message data transfer object from a message object.
    *
    * @param dmessage a message.
    *
    * @return a message data transfer object.
    */
   public static MessageDTO buildMessageDTO(Message dmessage) {
      final MessageDTO dto = new MessageDTO();

      dto.setId(dmessage.getId());
      dto.setType(dmessage.getType().toString());
      dto.setCategory(dmessage.getCategory());
      // Convert newlines into carriage returns
      dto.setMessage(StringUtils.convertNewlinesToCarriageReturns(dmessage.getMessage()));
      dto.setDateCreated(dmessage.getDateCreated());

      return dto;
   }

   /**
    * Creates message data transfer objects from a list of message object.
    * 
    * @param dmessages
    *           - a list of message object.
    * 
    * @return a list of message data transfer objects.
    */
   public static List<MessageDTO> buildMessageDTOs(List<Message> dmessages) {
      final List<MessageDTO> dtos = new ArrayList<MessageDTO>();

      for (Message dmessage : dmessages) {
         dtos.add(buildMessageDTO(dmessage));
      }

      return dtos;
   }

   /**
    * Indicates whether the data sources used in the given projects are identical.
    * 
    * @param dto - a data transfer object that represents a project.
    * @param domainProject - a domain object that represents a project.
    * @return <code>true</code> if the data sources used by the two given projects are identical.
    */
   public static boolean hasSameDataSourceAsProject(ProjectDTO dto, Project domainProject) {
      // Two nulls count as the same, and one null against a non-null counts as different.
      if (dto == null) {
         return domainProject == null;
      } else if (domainProject == null) {
         return false;
      }

      DataSource dataSource = domainProject.getDataSource();

      // A missing data source or type matches only a dto with no data source type. The remaining
      // fields are not compared in that case.
      if (dataSource == null || dataSource.getType() == null) {
         return (dto.getDataSourceType() == null);
      } else if (!dataSource.getType().toString().equals(dto.getDataSourceType())) {
         return false;
      } else {
         // Each pair is compared with null treated as its own value: null matches only null.
         if (dataSource.getProperty("libraryName") == null) {
            if (dto.getLibraryName() != null) {
               return false;
            }
         } else if (!dataSource.getProperty("libraryName").equals(dto.getLibraryName())) {
            return false;
         }
         if (dataSource.getProperty("dataSetName") == null) {
            if (dto.getDataSetName() != null) {
               return false;
            }
         } else if (!dataSource.getProperty("dataSetName").equals(dto.getDataSetName())) {
            return false;
         }
         if (dataSource.getProperty("columnName") == null) {
            if (dto.getColumnName() != null) {
               return false;
            }
         } else if (!dataSource.getProperty("columnName").equals(dto.getColumnName())) {
            return false;
         }
         if (dataSource.getProperty("folder") == null) {
            if (dto.getFolder() != null) {
               return false;
            }
         } else if (!dataSource.getProperty("folder").equals(dto.getFolder())) {
            return false;
         }
         if (dataSource.getIsReference() == null) {
            if (dto.getIsReference() != null) {
               return false;
            }
         } else if (dataSource.getIsReference().compareTo(dto.getIsReference()) != 0) {
            return false;
         }
         if (dataSource.getProperty("tableId") == null) {
            if (dto.getTableId() != null) {
               return false;
            }
         } else if (!dataSource.getProperty("tableId").equals(dto.getTableId())) {
            return false;
         }
         if (domainProject.getProperty(Property.STOP_LIST) == null) {
            if (dto.getStopList() != null) {
               return false;
            }
         } else if (!domainProject.getProperty(Property.STOP_LIST).equals(dto.getStopList())) {
            return false;
         }
         if (domainProject.getProperty(Property.START_LIST) == null) {
            if (dto.getStartList() != null) {
               return false;
            }
         } else if (!domainProject.getProperty(Property.START_LIST).equals(dto.getStartList())) {
            return false;
         }
         if (domainProject.getProperty(Property.SYNONYM_LIST) == null) {
            if (dto.getSynonymList() != null) {
               return false;
            }
         } else if (!domainProject.getProperty(Property.SYNONYM_LIST).equals(dto.getSynonymList())) {
            return false;
         }
         // These boolean properties are compared without null checks, so a null on either side
         // throws rather than returning false.
         if (domainProject.getBooleanProperty(Property.USE_STOP_LIST).compareTo(dto.getUseStopList()) != 0) {
            return false;
         }
         if (domainProject.getBooleanProperty(Property.USE_START_LIST).compareTo(dto.getUseStartList()) != 0) {
            return false;
         }
         if (domainProject.getBooleanProperty(Property.USE_SYNONYM_LIST).compareTo(dto.getUseSynonymList()) != 0) {
            return false;
         }
      }
      return true;
   }

   // A Language DTO has a label (localized) plus a backend name
   public static LanguageDTO buildLanguageDTO(String langName) {
      return new LanguageDTO(langName, com.ralnoro.ta.resource.ResourceBundle.getLanguageString(langName));
   }
}
