/*
 * One chat message, with every field a string. messageType sets the side the message sits on and
 * fileType picks which other fields ChatsAdapter reads.
 */
package ca.drasavik.admin.kuaichedriver.Bean;

public class Chat {
    private String chatId;
    private String message;
    /**
     * Only the exact value "Driver" is treated as the driver's side; any other value is treated as
     * the passenger's.
     */
    private String messageType;
    /**
     * "Audio" reads audioPath and audioLength, "Location" reads message, latitude and longitude,
     * and any other value shows message alone.
     */
    private String fileType;
    private String audioPath;
    private String audioLength;
    /**
     * Parsed with Float.parseFloat when a location row is tapped, so it must hold decimal text.
     */
    private String latitude;
    private String longitude;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
