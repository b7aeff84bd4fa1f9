/*
 * Builds a DOCX file from a bundled template archive unpacked into a per-instance working folder.
 * The constructor extracts the archive and cuts its document.xml into a head, a tail and a set of
 * named templates found between marker paragraphs. The add methods then render those templates and
 * append the XML to one body buffer, while chart images are written into the media folder and
 * remembered by content hash. writeChart must come last: it writes the final document.xml and
 * relationships, zips the tree into the target file and deletes the working folder, so the builder
 * cannot be used again.
 */
package app.document;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import app.utils.Platform2;
import app.utils.MongoUtils;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DocxBuilder implements DocumentWriter {

  // Maps a 64-bit key taken from an image's MD5 digest to the file name stored for it. These names
  // later serve as both relationship ids and media file names.
  private final Map imageHashes = new ConcurrentHashMap();

  // Suffix counter for new image names; it only grows, so names stay unique within this builder.
  private int imageCounter = 0;

  private File workDir;

  // One template per ElementType, filled by loadTemplates; every value is reset before each
  // render.
  Map templates = new ConcurrentHashMap();

  // Original XML after the template region; appended back by writeDocumentXml.
  private String documentTail;
  // Original XML before the template region; prepended by writeDocumentXml.
  private String documentHead;

  // Rendered body in call order, without head and tail.
  private final StringBuilder bodyXml = new StringBuilder();
  // Offset in bodyXml where the table of contents goes; -1 means none is inserted.
  private int tocPosition = -1;
  // TocEntry objects in heading order, rendered into the table of contents at write time.
  private List headingEntries = new ArrayList();

  // The folder name is the current time in milliseconds, so each builder gets its own tree.
  public DocxBuilder() {
    if (Platform2.isWindows()) {
      this.workDir = new File("C:\\temp\\" + System.currentTimeMillis());
    } else if (Platform2.isMac()) {
      String tempDir = System.getenv("TMPDIR");
      if (StringUtils.isNotBlank(tempDir)) {
        this.workDir = new File(tempDir + "/Acme/" + System.currentTimeMillis());
      } else {
        this.workDir = new File("temp/Acme/" + System.currentTimeMillis());
      }
    } else {
      this.workDir = new File("temp/Acme/" + System.currentTimeMillis());
    }
    // mkdirs returns false on failure or if the folder already exists; either way a fresh relative
    // folder is tried.
    if (!workDir.mkdirs()) {
      this.workDir = new File("temp/Acme/" + System.currentTimeMillis());
      workDir.mkdirs();
    }

    // Extraction must come first, because loadTemplates reads src/word/document.xml from the
    // unpacked tree.
    extractTemplateArchive();
    loadTemplates();
  }

  // Requires the BEGIN_TEMPLATES and END_TEMPLATES markers in document.xml, and throws if any
  // template is unrecognised, duplicated, contains a marker, or is missing for an ElementType.
  private void loadTemplates() {
    String xml;
    try (InputStream stream = new FileInputStream(new File(workDir, "src/word/document.xml"))) {
      xml = IOUtils.toString(stream, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    final int templatesStart = xml.indexOf("<w:t>///BEGIN_TEMPLATES</w:t>");
    final int templatesEnd = xml.indexOf("<w:t>///END_TEMPLATES</w:t>");
    // Widens the region to the whole paragraphs that hold the markers; 6 is the length of
    // "</w:p>".
    final int blockStart = xml.lastIndexOf("<w:p ", templatesStart);
    final int blockEnd = xml.indexOf("</w:p>", templatesEnd) + 6;
    this.documentHead = xml.substring(0, blockStart);
    this.documentTail = xml.substring(blockEnd);
    final String region = xml.substring(blockStart, blockEnd);

    int searchFrom = 0;
    while (true) {
      // Each "///" text run is an instruction; the loop ends when no more are found after
      // searchFrom.
      int pos = region.indexOf("<w:t>///", searchFrom);
      if (pos < 0) {
        break;
      }

      searchFrom = pos + "<w:t>///".length();
      String instruction = region.substring(pos + "<w:t>///".length(), region.indexOf("</w:t>", pos));

      int tplStart = 0;
      String templateName;
      int tplEnd = 0;
      // The name keeps its "INLINE_" prefix: 10 characters are cut, the length of "_TEMPLATE(".
      // For example, "INLINE_Text_TEMPLATE(" yields "INLINE_Text". The body runs from after the
      // marker's run to the run holding ")".
      if (instruction.startsWith("INLINE_") && instruction.endsWith("_TEMPLATE(")) {
        // Inline instruction "<w:t>///INLINE_XXXXX_TEMPLATE(</w:t>"
        templateName = instruction.substring(0, instruction.length() - 10);
        tplStart = region.indexOf("</w:r>", pos) + 6;
        tplEnd = region.lastIndexOf("<w:r>", region.indexOf("<w:t>)</w:t>", pos));
      } else if (!instruction.equals("BEGIN_TEMPLATES") && !instruction.equals("END_TEMPLATES")) {
        // END markers are reached only after their BEGIN has been handled, so they are skipped
        // here.
        if (instruction.startsWith("END_") && instruction.endsWith("_TEMPLATE")) {
          // Regional instruction "<w:t>///END_XXXXX_TEMPLATE</w:t>"
          continue;
        }
        if (instruction.startsWith("BEGIN_") && instruction.endsWith("_TEMPLATE")) {
          // Regional instruction "<w:t>///BEGIN_XXXXX_TEMPLATE</w:t>"
          templateName = instruction.substring("BEGIN_".length(),
              instruction.length() - "_TEMPLATE".length());
          tplStart = region.indexOf("</w:p>", pos) + 6;
          // Search backwards from the end tag ...
          String endTag = "<w:t>///END_" + templateName + "_TEMPLATE</w:t>";
          // Regional instruction "<w:t>///END_XXXXX_TEMPLATE</w:t>"
          tplEnd = region.lastIndexOf("<w:p ", region.indexOf(endTag, pos));
        } else {
          throw new IllegalArgumentException("Unrecognized template instruction '"
              + instruction + "'.");
        }
      } else {
        // The outer BEGIN_TEMPLATES and END_TEMPLATES markers define no template.
        continue;
      }

      // Moves the search past the template body, so the next instruction found is the END marker
      // or a following template.
      searchFrom = tplEnd + 1;
      ElementType type = ElementType.parse(templateName);
      String template = region.substring(tplStart, tplEnd);

      // A marker inside a body would mean the boundaries were found wrongly.
      if (template.contains(">///"))
        throw new IllegalArgumentException("Template source contains special sequence >///.");

      if (templates.containsKey(type)) {
        throw new IllegalArgumentException("Duplicate template definition for '" + type + "'.");
      }

      Template tpl;
      switch (type) {
        case TableOfContents:
          tpl = new TocTemplate(type, template);
          break;
        case Chart:
          tpl = new ChartImageTemplate(type, template);
          break;
        case Query:
          tpl = new TextElement(type, template);
          break;
        case SortBy:
          tpl = new SortedQuery(type, template);
          break;
        case Paragraph:
          tpl = new RunContentTemplate(type, template);
          break;
        case Comment:
          tpl = new TextElement(type, template);
          break;
        case CoverPage:
          tpl = new CoverPageTemplate(type, template);
          break;
        case Heading1:
        case Heading2:
        case Heading3:
        case Heading4:
        case Heading5:
        case Heading6:
        case Heading7:
        case Heading8:
        case Heading9:
          tpl = new HeadingTemplate(type, template);
          break;

        case InlineObjectPathElement:
        case InlineArrayPathElement:
        case InlineBinaryPathElement:
        case InlineBoolPathElement:
        case InlineCodePathElement:
        case InlineDatePathElement:
        case InlineIdPathElement:
        case InlineInt32PathElement:
        case InlineInt64PathElement:
        case InlineDecimal128PathElement:
        case InlineMaxKeyPathElement:
        case InlineMinKeyPathElement:
        case InlineDoublePathElement:
        case InlineNumericPathElement:
        case InlineOtherPathElement:
        case InlineReferencePathElement:
        case InlineRegexPathElement:
        case InlineStringPathElement:
        case InlineSymbolPathElement:
        case InlineTimePathElement:
        case InlineText:
        case InlineBoldText:
        case InlineBoldItalicText:
        case InlineItalicText:
        case InlineMonospace:
          tpl = new InlineTextTemplate(type, template);
          break;

        default:
          throw new RuntimeException("Template '" + type + "' was not handled.");
      }
      templates.put(type, tpl);
    }

    // Makes sure a template exists for every ElementType, so later casts of templates.get never
    // meet null.
    for (ElementType t : ElementType.values()) {
      if (!templates.containsKey(t)) {
        throw new IllegalArgumentException("No template definition given for '" + t + "'.");
      }
    }

    ((TextElement) templates.get(ElementType.Query))
        .setRunTemplate((SortExpression) templates.get(ElementType.InlineMonospace));
    ((SortedQuery) templates.get(ElementType.SortBy))
        .setRunTemplate((SortExpression) templates.get(ElementType.InlineMonospace));
  }

  // Copies the bundled template.docx into the working folder, then unzips each file entry under
  // src/ and creates parent folders as needed.
  private void extractTemplateArchive() {
    try {
      try (InputStream resourceAsStream =
          getClass().getClassLoader().getResourceAsStream("t3/schemaexplorer/docx/template.docx");
          OutputStream stream = new FileOutputStream(new File(workDir, "template.docx"));) {
        IOUtils.copy(resourceAsStream, stream);
      }

      try (ZipFile archive = new ZipFile(new File(workDir, "template.docx"))) {
      for (ZipEntry ze : archive.stream().collect(Collectors.toList())) {
        if (ze.isDirectory())
          continue;
        File unarchived = new File(new File(workDir, "src"), ze.getName());
        unarchived.getParentFile().mkdirs();
        try (InputStream is = archive.getInputStream(ze);
            OutputStream out = new FileOutputStream(unarchived);) {
          IOUtils.copy(is, out);
        }
      }
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5",
      justification = "MD5 is only used for generating a hash key")
  public String addChartPart(String name, byte[] data) {
    try {
      // Only the first 8 of the 16 digest bytes form the key.
      long key = ByteBuffer.wrap(DigestUtils.md5(data)).getLong();
      String cached = (String) this.imageHashes.get(key);
      if (cached != null)
        return cached;

      String finalFileName;
      File chartImage;
      // Find a new name to prevent potential name collisions
      do {
        finalFileName = name + "_" + this.imageCounter++;
        chartImage = new File(this.workDir + "/src/word/media/" + finalFileName + ".png");
        chartImage.getParentFile().mkdirs();
      } while (chartImage.exists());

      try (OutputStream os = new FileOutputStream(chartImage)) {
        IOUtils.write(data, os);
        os.flush();
      }
      this.imageHashes.put(key, finalFileName);
      return finalFileName;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public ListSink newRunBuilder() {
    // Each call gets its own empty list, so run builders do not share content.
    ArrayList runContent = new ArrayList();
    return new XmlRunBuilder(this, runContent);
  }

  @Override
  public void addRuns(RunSequence content) {
    ItemList list = (ItemList) content;
    // Renders the runs with the Paragraph template and appends them to the body.
    this.bodyXml.append(((RunContentTemplate) this.templates.get(ElementType.Paragraph))
        .resetDefaults().appendRuns(list.items).render());
  }

  @Override
  public void addImagePart(HeadingLevel style, String headline) {
    // Renders a heading of level 1 to 9 and records a TocEntry for the table of contents.
    TocEntry entry = new TocEntry();
    ElementType tplId;
    switch (style) {
      case Heading1:
        tplId = ElementType.Heading1;
        entry.headingIndex = 1;
        break;
      case Heading2:
        tplId = ElementType.Heading2;
        entry.headingIndex = 2;
        break;
      case Heading3:
        tplId = ElementType.Heading3;
        entry.headingIndex = 3;
        break;
      case Heading4:
        tplId = ElementType.Heading4;
        entry.headingIndex = 4;
        break;
      case Heading5:
        tplId = ElementType.Heading5;
        entry.headingIndex = 5;
        break;
      case Heading6:
        tplId = ElementType.Heading6;
        entry.headingIndex = 6;
        break;
      case Heading7:
        tplId = ElementType.Heading7;
        entry.headingIndex = 7;
        break;
      case Heading8:
        tplId = ElementType.Heading8;
        entry.headingIndex = 8;
        break;
      case Heading9:
        tplId = ElementType.Heading9;
        entry.headingIndex = 9;
        break;
      default:
        throw new RuntimeException("Missing template for headline style '" + style + "'.");
    }
    // The anchor comes from the number of earlier headings, so the third heading gets
    // "Headline_2".
    entry.anchor = "Headline_" + headingEntries.size();
    entry.text = headline;
    this.bodyXml.append(((HeadingTemplate) this.templates.get(tplId)) //
        .resetDefaults() //
        .setAnchor(entry.anchor) //
        .setText(headline)
        .render());

    headingEntries.add(entry);
  }

  @Override
  public void finishBlock() {
    // Marks the current end of the body as the table of contents position; a later call moves it.
    this.tocPosition = bodyXml.length();
  }

  @Override
  public void addSeries(Object filter, Object sort, long skipLimit) {
    String json = toPrettyJson((Document) filter);
    String srt = toPrettyJson((Document) sort);
    // The filter is always written. The sort and limit block appears only when the pretty-printed
    // sort is not "{}", which is what an empty document prints as.
    this.bodyXml.append(((TextElement) this.templates.get(ElementType.Query)) //
        .resetDefaults() //
        .setText(json)
        .render());
    if (!srt.equals("{}")) {
      this.bodyXml.append(((SortedQuery) this.templates.get(ElementType.SortBy))//
          .resetDefaults() //
          .setSortBy(srt) //
          .setLimit(skipLimit + "") //
          .render());

    }
  }

  // Converts the document to shell JSON with MongoUtils, parses it into a Map with Gson and prints
  // it again with indentation, so filter and sort share one layout.
  private String toPrettyJson(Document j) {
    return new GsonBuilder().setPrettyPrinting().create()
        .toJson(new Gson().fromJson(MongoUtils.toShellJsonNonNull(j), Map.class));
  }

  @Override
  public void addField(String service, String title, String description, String callback) {
    // service fills the title, callback the overview, title the description and description the
    // collection placeholder.
    bodyXml.append(((CoverPageTemplate) this.templates.get(ElementType.CoverPage)) //
        .resetDefaults() //
        .setTitle(service) //
        .setOverview(callback) //
        .setDescription(title) //
        .setCollection(description) //
        .render());
  }

  @Override
  public void setChartTitle(String chartTitle, String imagePart) {
    // imagePart goes in as the image id; names returned by addChartPart are the relationship ids
    // that updateRelationships writes.
    this.bodyXml.append(((ChartImageTemplate) this.templates.get(ElementType.Chart)).resetDefaults() //
        .setTitle(chartTitle) //
        .setImageId(imagePart).render());
  }

  @Override
  public void writeChart(File chartFile, ChartDescriptor chart) {
    File tmpDocx;
    try {
      if (chart != null) {
        chart.setText("Writing DOCX-file...");
      }
      // document.xml and the relationships must be rewritten before zipping, or the archive keeps
      // the unpacked template versions.
      writeDocumentXml();
      updateRelationships();

      tmpDocx = zipSourceTree();

      FileUtils.deleteQuietly(chartFile);
      FileUtils.copyFile(tmpDocx, chartFile);

    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      // The working folder is removed even on failure, so this builder cannot write again.
      FileUtils.deleteQuietly(workDir);
    }

  }

  private File zipSourceTree() throws IOException {
    // temp.docx lies outside src/, so it is not zipped into itself.
    File tmpDocx = new File(workDir, "temp.docx");
    try (OutputStream fos = new FileOutputStream(tmpDocx);
        ZipOutputStream zipOut = new ZipOutputStream(fos);) {
      final URI base = new File(workDir, "src/").toURI();
      FileUtils.listFiles(new File(workDir, "src/"), null, true).forEach(f -> {
        try {
          // Entry names are relative to src/ and use forward slashes, for example
          // "word/document.xml".
          String relativePath = base.relativize(f.toURI()).getPath();
          zipOut.putNextEntry(new ZipEntry(relativePath));
          try (InputStream fis = new FileInputStream(f)) {
            IOUtils.copy(fis, zipOut);
          }
          zipOut.closeEntry();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      });
    }
    return tmpDocx;
  }

  private void writeDocumentXml() throws IOException {
    // The table of contents is inserted before the head is prepended, because tocPosition is an
    // offset into the body alone.
    StringBuilder final_document = new StringBuilder(bodyXml.toString());

    if (tocPosition >= 0) {
      final_document.insert(tocPosition,
          ((TocTemplate) this.templates.get(ElementType.TableOfContents)) //
              .resetDefaults() //
              .setEntries(headingEntries)//
              .render());
    }

    final_document.insert(0, documentHead);
    final_document.append(documentTail);

    try (OutputStream os = new FileOutputStream(new File(workDir, "src/word/document.xml"))) {
      IOUtils.write(final_document.toString(), os, StandardCharsets.UTF_8);
      os.flush();
    }
  }

  // Cuts the file at "</Relationships>", adds one image relationship per stored image name, and
  // closes the root element again. Duplicate images appear once, because the map holds one entry
  // per digest key.
  private void updateRelationships() throws IOException {
    StringBuilder docx;
    try (InputStream std = new FileInputStream(new File(workDir, "src/word/_rels/document.xml.rels"))) {
      docx = new StringBuilder(IOUtils.toString(std, StandardCharsets.UTF_8));
    }
    final int pos = docx.indexOf("</Relationships>");
    docx.replace(pos, docx.length(), "");
    for (String key : (Collection<String>) this.imageHashes.values()) {
      docx.append(
          "<Relationship Id=\"" + key + "\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\"media/"
              + key + ".png\"/>");
    }
    docx.append("</Relationships>");
    try (OutputStream out = new FileOutputStream(new File(workDir, "src/word/_rels/document.xml.rels"))) {
      IOUtils.write(docx.toString(), out, StandardCharsets.UTF_8);
      out.flush();
    }
  }

  @Override
  public void addParagraph(String paragraphText) {
    // Plain text paragraphs use the Comment template.
    this.bodyXml.append( //
        ((TextTemplate) this.templates.get(ElementType.Comment)) //
            .resetDefaults().setText(paragraphText).render());
  }

}
