package com.albevio.labirinth.screen.menu.pinball;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.albevio.labirinth.Lab;

/**
 * Класс, отвечающий за движение объектов в бильярде. Здесь начальные позиции создаются и хранятся,
 * здесь задаются импульсы для объектов. То есть здесь файрится шар из пружины, создаются движители.
 * В нем вызывается beat, в нем хранятся и обсчитываются положения всех шаров на бильярде
 *
 */

public class PinballModel {

    /**
     * The physics world works in screen pixels scaled by 0.1; one world unit equals 10 screen px.
     */
    private static final float SCALE = 10f; //константа рассчета физического мира

    private static final float UPDATE_TIME = 1f / 30f; //частота обновления физического мира

    private static final float WORLD_TO_SCREEN = 10f; //перевод координат из мировых в экранные

    private static final float SCREEN_TO_WORLD = 0.1f;

    public static final boolean DEBUG = true; //режим отладочной отрисовки физического движка

    private boolean modelRunning;

    private Batch batch;

    private World world;

    private Box2DDebugRenderer boxRender;

    private Body leftBeatter;

    public PinballModel(){
        // Physics steps on a fixed 30 Hz timer separate from rendering, and only while
        // modelRunning is set.
        Timer.schedule(new UpdateTask(), 0, UPDATE_TIME);
        if(DEBUG){
            boxRender = new Box2DDebugRenderer(){

                @Override
                public void render(World world, Matrix4 projMatrix) {
                    // Borrows the batch transform so debug shapes line up with the rotated pinball
                    // group.
                    renderer.setTransformMatrix(batch.getTransformMatrix());
                    super.render(world, projMatrix);
                }
            };
        }
    }

    /**
     * Убивает все шары и ракетки. Происходит каждый раз при показе экрана
     */
    public void resetModel(){
        world = Lab.getInstance().getGameScreen().getWorld();
        // Bodies are copied out first because destroying them while iterating the world's own list
        // is not allowed.
        Array<Body> bodies = new Array<Body>(world.getBodyCount());
        world.getBodies(bodies);

        for(Body body : bodies){
            world.destroyBody(body);
        }
        bodies.clear();
        leftBeatter = null;

        world.setGravity(new Vector2(0f, -10f));
    }

    /**
     * Рисует всё на экран. Надо потом удостовериться, что batch в тот момент был правильно установлен в
     * матрицы проекций и т.п.
     */
    public void debug(Batch batch){
        if(DEBUG){
            this.batch = batch;
            boxRender.render(world, batch.getProjectionMatrix());
        }
    }

    public void setModelRunning(boolean modelRunning) {
        this.modelRunning = modelRunning;
    }

    /**
     * Создаёт упавший в пружину шар с соответствующим импульсом
     *
     * @param actor - картинка шара
     * @param power - мощность, с которой он запущен(от 0 до 1)
     */
    public void addBall(Actor actor, float power){
        CircleShape cShape = new CircleShape();
        // Radius converted to world units: a 35 px ball gives 1.75.
        cShape.setRadius((actor.getWidth() / 2f) * SCREEN_TO_WORLD);
        FixtureDef fDef = new FixtureDef();
        fDef.shape = cShape;
        BodyDef bDef = new BodyDef();
        bDef.type = BodyDef.BodyType.DynamicBody;
        Body ball = world.createBody(bDef);
        ball.createFixture(fDef);
        cShape.dispose();
        ball.setTransform((actor.getX() + actor.getWidth() / 2f) * SCREEN_TO_WORLD,
                (actor.getY() + actor.getHeight() / 2f) * SCREEN_TO_WORLD, 0);
        // Impulse grows linearly with power; power 0.5 gives an upward impulse of 500.
        ball.applyLinearImpulse(0, 1000 * power, 0, 0, true);
        ObjectData data = new ObjectData();
        data.referencedActor = actor;
        data.type = ObjectData.BALL;
        ball.setUserData(data);
    }

    public Body createLeftBeatter(Actor actor){
        PolygonShape bShape = new PolygonShape();
        bShape.setAsBox(SCREEN_TO_WORLD, SCREEN_TO_WORLD);
        FixtureDef staticFdef = new FixtureDef();
        staticFdef.shape = bShape;
        // A negative group index keeps fixtures of this group from colliding with each other.
        staticFdef.filter.groupIndex = -1;
        BodyDef staticBdef = new BodyDef();
        Body staticBody = world.createBody(staticBdef);
        bShape.dispose();
        staticBody.setTransform(actor.getX() * SCREEN_TO_WORLD, actor.getY() * SCREEN_TO_WORLD, 0);

        PolygonShape beatterShape = new PolygonShape();
        beatterShape.setAsBox(actor.getWidth() / 2 * SCREEN_TO_WORLD, actor.getHeight() / 2 * SCREEN_TO_WORLD);
        FixtureDef fDef = new FixtureDef();
        fDef.density = 10;
        fDef.shape = beatterShape;
        BodyDef bDef = new BodyDef();
        bDef.type = BodyDef.BodyType.DynamicBody;
        leftBeatter = world.createBody(bDef);
        leftBeatter.createFixture(fDef);
        beatterShape.dispose();
        leftBeatter.setTransform((actor.getX() + actor.getWidth() / 2f) * SCREEN_TO_WORLD,
                (actor.getY() + actor.getHeight() / 2f) * SCREEN_TO_WORLD, 0);

        ObjectData data = new ObjectData();
        data.type = ObjectData.BEATTER;
        data.referencedActor = actor;
        leftBeatter.setUserData(data);
        RevoluteJointDef beatterDef = new RevoluteJointDef();

        beatterDef.initialize(leftBeatter, staticBody, staticBody.getWorldCenter());
        world.createJoint(beatterDef);

        return leftBeatter;
    }

    public void leftBeat(){
        if(leftBeatter != null) leftBeatter.applyLinearImpulse(0, 1000, 2, 1, true);
    }

    class UpdateTask extends Timer.Task{

        private Array<Body> bodies = new Array<>();

        @Override
        public void run() {
            if(modelRunning) {
                world.step(UPDATE_TIME, 4, 4);
                updateBodies();
            }
        }

        private void updateBodies(){
            world.getBodies(bodies);

            for(Body body : bodies){
                updateBody(body);
            }
        }

        private void updateBody(Body body){
            if(body.getUserData() != null){
                ObjectData data = (ObjectData) body.getUserData();
                // The actor is positioned at centre minus half its size, matching the plus-half
                // offset used when the body was placed.
                Vector2 pos = body.getWorldCenter().scl(WORLD_TO_SCREEN);
                data.referencedActor.setPosition(pos.x - data.referencedActor.getWidth() / 2f, pos.y - data.referencedActor.getHeight() / 2f);
                data.referencedActor.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
            }
        }
    }
}
