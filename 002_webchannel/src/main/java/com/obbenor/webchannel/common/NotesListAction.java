/*
 * Abstract mashup action that exposes the end-user-visible notes from one mashup's output element.
 * On first use, getNoteElements builds the list through NotesListUtils, using the location from
 * getNotesLocation; if that throws, the list stays null and the next call tries again.
 */
package com.obbenor.webchannel.common;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.NotesListUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class NotesListAction extends WCMashupAction {

   private static final Logger log = Logger.getLogger(NotesListAction.class);

   protected List<Element> noteElements = null;

   public int noteCount = 0;


   protected abstract String getNotesLocation();

   public void setNoteElements() {
      log.info("inside setNoteElements");
      Element noteOutput = null;
      try {
         noteOutput = getOutput();
         noteElements = NotesListUtils.getListOfEndUserVisibleNotes(noteOutput, getNotesLocation());
         log.info("setNoteElements end");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public Element getOutput() {
      Element noteOutput = mashupOutputMap.get(getComputedMashupName());
      return noteOutput;
   }

   public List<Element> getNoteElements() {
      if (noteElements == null) {
         setNoteElements();
      }
      return noteElements;
   }

   /**
    * Uses the only mashup id when exactly one is configured; otherwise uses getMashupName, whose
    * default here logs an error and returns null.
    */
   protected String getComputedMashupName() {
      Set<String> mashupSet = getMashupIds();
      if (mashupSet.size() == 1) {
         Iterator iterator = mashupSet.iterator();
         if (iterator.hasNext()) {
            String mashupId = (String) iterator.next();
            return mashupId;
         }
      }
      return getMashupName();
   }

   protected String getMashupName() {
      log.error("Caller did not implement getMashupName to return the name of the Mashup that returns the note list.");
      return null;
   }

}
