/*
 * Abstract base for message parts that carries content, file and call fields through both Java
 * serialization and Jackson JSON. JSON reads of this type always build a DefaultMessage and skip
 * unknown keys, and JSON writes leave out null fields. Transient fields such as the stream, the
 * local paths, progress and the retry count stay in memory only. Identity rests on the message id
 * alone through equals and hashCode, and subclasses supply the listener hook, the stream,
 * readiness and call parsing.
 */
package im.ananse.sdk.ui.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import im.ananse.sdk.ui.listeners.Listener;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Abstract base of all messages. It defines the core message properties and behavior, including a progress value
 * and local path and url that are not serialized.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(as = DefaultMessage.class)
public abstract class MessagePart implements Serializable {
    /**
     * Serialized under the JSON key "id"; equals and hashCode use this field alone.
     */
    @JsonProperty("id") protected String messageId;
    @JsonProperty("mime") protected String mimeType;
    @JsonProperty("data") protected byte[] data;

    /**
     * Transient, so Java serialization drops it and it reads back as null.
     */
    protected  transient InputStream stream;

    @JsonProperty("url") protected String url;

    /**
     * A primitive, so NON_NULL still writes it, as 0 when unset; fileSize below is boxed and is
     * left out when null.
     */
    @JsonProperty("size") protected long size;
    @JsonProperty("callId") protected String callId;
    @JsonProperty("callStatus") protected CallStatus callStatus;


    @JsonProperty("filePassword") protected String filePassword;
    @JsonProperty("fileName") protected String fileName;

    @JsonProperty("fileSize") protected Long fileSize;
    @JsonProperty("objectName") protected String objectName;

    /**
     * setFilePath and setLocalPath both write this one field.
     */
    @JsonIgnore
    protected transient String localPath;
    /**
     * setEncryptedFilePath and setLocalUrl both write this one field.
     */
    @JsonIgnore
    protected transient String localUrl;
    @JsonIgnore
    protected transient int progress;
    @JsonIgnore
    protected transient int retries;
    /** A TransferStatus code of the part's file. */
    protected transient int fileStatus;

    @JsonIgnore
    public String getId() {
        return messageId;
    }

    /** The decrypted file is the part's local path. */
    @JsonIgnore
    public void setFilePath(String filePath) {
        this.localPath = filePath;
    }

    @JsonIgnore
    public String getFilePath() {
        return localPath;
    }

    /** The encrypted (uploaded or downloaded) copy is the part's local URL. */
    @JsonIgnore
    public void setEncryptedFilePath(String encryptedFilePath) {
        this.localUrl = encryptedFilePath;
    }

    @JsonIgnore
    public String getEncryptedFilePath() {
        return localUrl;
    }

    @JsonIgnore
    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getMessageId() {
        return this.messageId;
    }

    @JsonIgnore
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Abstract hooks that each subclass fills; DefaultMessage ignores listeners and always reports
     * ready.
     */
    @JsonIgnore
    public abstract void accept(Listener listener);

    /**
     * resolveCall reads this status before it chooses a stop outcome, so the status must be set
     * first for a stop to map to anything.
     */
    public void setCallStatus(CallStatus status) {
        this.callStatus = status;
    }


    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    @JsonIgnore
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @JsonIgnore
    public String getMimeType() {
        return this.mimeType;
    }

    @JsonIgnore
    public void setRetries(int count) {
        this.retries = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * DefaultMessage.resolveCall calls this with the id parsed from the payload.
     */
    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Returns the stored array itself, so changes to it change this part's data.
     */
    public byte[] getData() {
        return this.data;
    }

    public String getUrl() {
        return this.url;
    }

    public void setFilePassword(String filePassword) {
        this.filePassword = filePassword;
    }

    public long getSize() {
        return this.size;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Identity is the message id alone, and other fields are ignored. A null or non-MessagePart
     * argument gives false. This message's id must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MessagePart)) {
            return false;
        }
        return this.getMessageId().equals(((MessagePart)obj).getMessageId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, which matches equals.
        return getMessageId() == null ? 0 : getMessageId().hashCode();
    }



    public CallStatus getCallStatus() {
        return callStatus;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getCallId() {
        return callId;
    }

    @JsonIgnore
    public abstract InputStream getStream();

    @JsonIgnore
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFilePassword() {
        return filePassword;
    }

    @JsonIgnore
    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getObjectName() {
        return objectName;
    }

    @JsonIgnore
    public String getLocalPath() {
        return localPath;
    }

    @JsonIgnore
    public String getLocalUrl() {
        return localUrl;
    }

    @JsonIgnore
    public int getProgress() {
        return progress;
    }

    @JsonIgnore
    public abstract boolean isReady();
    @JsonIgnore
    public abstract void resolveCall();
}
