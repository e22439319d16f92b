/*
 * One help question: its text, which QuestionsAdapter shows, and its id, which that adapter does
 * not read.
 */
package ca.drasavik.admin.kuaichedriver.Bean;

public class Question {
    private String question;
    private String questionId;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
