package com.evlavel.ra.sap.listener;

import com.evlavel.eics.listener.AbstractMessageListener;

import java.util.Objects;

/**
 * The class represents a function registered to listen for asynchronous
 * messages.
 * 
 */
public class FunctionListener implements java.io.Serializable {
 /**
  * Program ID for the function.
  */
 private String programId = null;
 /**
  * Function name (BAPI or RFC)
  */
 private String functionName = null;
 /**
  * An AbstractMessagesListener registred for the Function.
  */
 private AbstractMessageListener listener = null;

 /**
  * The listener may be null; such an instance serves only as a lookup key, since equals, hashCode
  * and toString use just the program ID and function name.
  */
 public FunctionListener(String programId, String functionName,
   AbstractMessageListener listener) {
  this.programId = programId;
  this.functionName = functionName;
  this.listener = listener;
 }

 /**
  * Returns the function name associated with this object.
  * 
  * @return Name of the function.
  */
 public String getFunctionName() {
  return this.functionName;
 }

 /**
  * Returns the <code>AsbstractMessageListener</code> attached with this object.
  * 
  * @return An instance of <code>AbstractMessageListener</code>.
  */
 public AbstractMessageListener getListener() {
  return this.listener;
 }

 /**
  * Set the function name to be associated with this listener.
  * 
  * @param functionName
  *            Name of the function
  */
 public void setFunctionName(String functionName) {
  // Changing the name after registration changes the key; the map keeps the old key, so removing
  // by this object no longer finds it.
  this.functionName = functionName;
 }

 /**
  * Set the <code>AbstractMessageListener</code> object for this function.
  * 
  * @param listener
  *            An instance of <code>AbstractMessageListener</code>
  */
 public void setListener(AbstractMessageListener listener) {
  this.listener = listener;
 }

 /**
  * Set the program ID attached to this listener.
  * 
  * @param programId
  *            Program ID.
  */
 public void setProgramId(String programId) {
  // As with the function name, changing this after registration detaches the object from its map
  // key.
  this.programId = programId;
 }

 /**
  * Returns programId for this function.
  * 
  * @return ProgramId..
  */
 public String getProgramId() {
  return programId;
 }

 /**
  * Returns a String representation of this object.
  * 
  * @return String representation of this object.
  */
 public String toString() {
  // This string is the registry key in ListenerThread, e.g. program ID PRG and function Z_FN give
  // "PRG::Z_FN"; a null part prints as "null".
  return programId + "::" + functionName;
 }

 /**
  * Returns <code>true</code> if two FunctionListener objects have the same
  * program ID and function name.
  * 
  * @return <code>true</code> if two objects are equal, otherwise return
  *         <code>false</code>
  */
 public boolean equals(Object obj) {
  boolean equalFlag = false;
  if (obj != null && obj instanceof FunctionListener) {
   FunctionListener flistener = (FunctionListener)obj;
   if (Objects.equals(flistener.getProgramId(), programId)
     && Objects.equals(flistener.getFunctionName(), functionName)) {
    equalFlag = true;
   }
  }
  return equalFlag;
 }

 /**
  * Returns a hash code built from the program ID and function name.
  * 
  * @return A hash code for this object.
  */
 public int hashCode() {
  // Equal objects give equal key strings, so this agrees with equals.
  return toString().hashCode();
 }
}
