package usercode.states;

/**
 * Trivia questions of game 5, one row per level of pairs {question text id, choice count}. Text
 * id + 2 holds the number of the right choice, id + 4 + 2i the label of choice i.
 */
public interface QuestionData {
    /**
     * Row length is twice the question count; 6 entries are 3 questions.
     */
    int[][] QUESTIONS = {
            {2000, 2, 2010, 2, 2020, 2},
            {2000, 2, 2010, 2, 2020, 2},
            {2000, 2, 2010, 2, 2020, 2},
            {2000, 2, 2010, 2, 2020, 2}
    };
}
