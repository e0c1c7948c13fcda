package com.valrelor.core.model;

public class Goal {
    /*
    Содержит информацию о цели на данном уровне.
    - лимит времени в мс, после которого уровень считается закончившимся
    - требуемое количество очков
     */
    private long timeLimit;
    private int pointsRequired;

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getPointsRequired() {
        return pointsRequired;
    }

    public void setPointsRequired(int pointsRequired) {
        this.pointsRequired = pointsRequired;
    }

    /**
     * Time must strictly exceed the limit, so time equal to timeLimit is not yet over. World and
     * miners must be set.
     */
    public boolean isEnded(Game game) {
        /*
        Уровень считается законченным, если:
        • набрано требуемое количество очков
        • истёк лимит времени
        • все шахтёры мертвы
         */
        return isPassed(game)
                || game.getWorld().getTime() > timeLimit
                || !game.getWorld().getMiners().alive();
    }

    public boolean isPassed(Game game) {
        return game.getPoints() >= pointsRequired;
    }

    /**
     * Only a passed, ended level scores. The score is whole seconds left plus one. For example,
     * limit 60000 at time 45500 gives 14500 / 1000 + 1 = 15.
     */
    public int getScore(Game game) {
        int score = 0;

        if (isEnded(game) && isPassed(game)) {
            long timeLeft = timeLimit - game.getWorld().getTime();
            score = (int) (timeLeft / 1000 + 1);
        }

        return score;
    }

}
